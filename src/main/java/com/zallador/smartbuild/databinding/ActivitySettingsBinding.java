/*
 * Typed data-binding view holder for the activity_settings layout, exposing the three password
 * fields, the two buttons and the toolbar as final fields. Each static inflate or bind method
 * either inflates the layout or attaches to an existing view through ViewDataBinding, which
 * returns the concrete subclass that fills these fields. The overloads without a component
 * argument pass DataBindingUtil's default component.
 */
package com.zallador.smartbuild.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zallador.smartbuild.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public abstract class ActivitySettingsBinding extends ViewDataBinding {
  @NonNull
  public final TextInputEditText etInputConfirmPassword;

  @NonNull
  public final TextInputEditText etInputCurrentPassword;

  @NonNull
  public final TextInputEditText etInputNewPassword;

  @NonNull
  public final MaterialButton mbtnLogOut;

  @NonNull
  public final MaterialButton mbtnSubmit;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The fields are set once here from the views the subclass found. _localFieldCount is the number
   * of observable fields the binding tracks.
   */
  protected ActivitySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputEditText etInputConfirmPassword, TextInputEditText etInputCurrentPassword,
      TextInputEditText etInputNewPassword, MaterialButton mbtnLogOut,
      MaterialButton mbtnSubmit, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etInputConfirmPassword = etInputConfirmPassword;
    this.etInputCurrentPassword = etInputCurrentPassword;
    this.etInputNewPassword = etInputNewPassword;
    this.mbtnLogOut = mbtnLogOut;
    this.mbtnSubmit = mbtnSubmit;
    this.toolbar = toolbar;
  }

  /**
   * With attachToRoot false, the parent only supplies layout params, and the caller must add the
   * returned root view itself.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so layout params of the root from the XML are not resolved against a
   * container.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, null, false, component);
  }

  /**
   * The view must be the root of an inflated activity_settings layout, or the cast to this type
   * cannot succeed.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingsBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySettingsBinding)bind(component, view, R.layout.activity_settings);
  }
}
