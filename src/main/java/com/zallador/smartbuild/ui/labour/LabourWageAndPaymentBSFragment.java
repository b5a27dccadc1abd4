/*
 * Shows a bottom sheet that adds or edits either a labour wage slip or a labour payment for one
 * project, with the form chosen by the "bsContext" argument. onCreate reads the arguments into
 * fields, and onViewCreated binds the views, starts two asynchronous requests (settings and
 * dropdown lists) and attaches text watchers that keep the wage and balance totals in step with
 * the inputs. The dropdown response fills four model lists, and validate later maps the chosen
 * spinner positions back to IDs through them. Submit runs validate, which copies the form into
 * fields, then postLabourWageAndPaymentApiCall builds a JSON body for the context and sends it.
 */
package com.zallador.smartbuild.ui.labour;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zallador.smartbuild.R;
import com.zallador.smartbuild.model.DropDownSpnListModels;
import com.zallador.smartbuild.model.LabourSpnListModel;
import com.zallador.smartbuild.other.Utils;
import com.zallador.smartbuild.repository.SharedPrefRepo;
import com.zallador.smartbuild.retrofit.ApiClient;
import com.zallador.smartbuild.retrofit.ApiInterface;
import com.zallador.smartbuild.retrofitResponse.DropDownListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.SettingsResponse;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick serves the close label, both date labels and the submit button; the host activity
 * must implement ItemClickListener or onAttach throws.
 */
public class LabourWageAndPaymentBSFragment extends BottomSheetDialogFragment implements View.OnClickListener{

    //context (bundle arguments)
    private static final String CONTEXT_EDIT_PAYMENT = "editPayment";
    /**
     * These context values and the one above decide which layouts are shown, which arguments
     * onCreate reads, which checks validate runs and which endpoint receives the post; any other
     * value only produces a toast.
     */
    private static final String CONTEXT_EDIT_WAGE_SLIP = "editWageSlip";
    private static final String CONTEXT_ADD_PAYMENT = "addPayment";
    private static final String CONTEXT_ADD_WAGE_SLIP= "addWageSlip";

    //other static variables
    private static final String ET_DEFAULT_AMOUNT = "0";
    public static final String TAG = "LabourWageAndPaymentBSFragment";
    /**
     * Name of the preferences file whose "userID" entry goes into the dropdown request and every
     * post body; a missing entry falls back to an empty string.
     */
    private final String SHARED_PREF_LOGIN = "SHARED_PREF_LOGIN";

    //primary var
    private Activity activity;
    /**
     * Holds one of the four context constants from the arguments; nearly every method compares
     * against it, so it must be set before the view is built.
     */
    private String bsContext;
    /**
     * Set only in the matching edit context and sent only by that context's edit post.
     */
    private String wageId, transactionId;
    private String projectID;
    /**
     * Numeric mirrors of the wage inputs; the watchers parse into them and recompute totalWage as
     * days times wage times workers plus overtime plus extra, with totalBalance as totalWage plus
     * previousBalance.
     */
    private double basicWagePerDay = 0;
    /**
     * Workers and days start at 1, so while those inputs are untouched or the workers field stays
     * hidden, the product reduces to the basic wage; for example, a wage of 600 with no overtime
     * or extra gives a total of 600.
     */
    private double noOfWorkers = 1;
    /**
     * Price of one overtime hour: the basic wage divided by totalDutyHour. It is used only in hour
     * mode and is sent with every wage slip post.
     */
    private double overTimeRate = 0;
    private double overTimeWage = 0;
    private double extraWage = 0;
    private double noOfDays = 1;
    private double totalWage = 0;
    /**
     * previousBalance comes from the picked labour's personal balance, and groupPreviousBalance
     * from its group balance, which is shown only for group leaders.
     */
    private double previousBalance = 0;
    private double groupPreviousBalance = 0;
    private double totalBalance = 0;
    /**
     * validate fills these text values just before posting; in edit contexts onCreate preloads
     * them from the arguments.
     */
    private String workDate = "", paidAmount = "", paidDate = "";
    private String wageRemarks = "", paymentRemarks = "";
    /**
     * validate overwrites the labour ID from the dropdown text, and the account and payment mode
     * IDs from the spinner positions.
     */
    private String selectedLabourID, selectedAccountID, selectedPaymentModeID;

    private String workType;

    /**
     * The dropdown response fills these lists, and each adapter is built from the names in the
     * same order, so a spinner position indexes straight into its list.
     */
    private final ArrayList<LabourSpnListModel> labourSpnListModels = new ArrayList<>();
    private final ArrayList<DropDownSpnListModels> workSpnListModels = new ArrayList<>();
    private final ArrayList<DropDownSpnListModels> accountSpnListModels = new ArrayList<>();
    private final ArrayList<DropDownSpnListModels> paymentSpnListModels = new ArrayList<>();

    //view
    private AutoCompleteTextView labourDropdown;
    private TextView tvClose, tvTotalWage, tvTotalBalance,
            tvPreviousWageBalance, tvPreviousPaymentBalance, tvGroupPreviousPaymentBalance,
            tvWorkType;
    private TextView tvWorkDate;
    private TextView tvNoOfWorkersTitle, titleOvertimeHour;
    private TextView tvPaidDate;
    private Spinner spnAccount, spnPaymentMode, spnWork;
    private EditText etNoOfWorkers, etNoOfDays, etOverTimeHour;
    private EditText etBasicWagePerDay, etOverTimeWage, etExtraWage;
    private EditText etWageSlipRemarks , etPaymentRemarks;
    private EditText etPaidAmount;
    private SpinKitView spinKitDropDown ;
    /**
     * Kept as a field because the labour pick listener hides or shows this group balance panel on
     * every pick.
     */
    private ConstraintLayout constraintLayoutGroupPayment;
    /**
     * Set in onAttach and cleared in onDetach; the post callback calls it once after a successful
     * save.
     */
    private ItemClickListener mListener;

    /**
     * Starts in AMOUNT mode, where the overtime wage is typed. The settings response can switch it
     * to HOUR, where the overtime wage is derived from hours.
     */
    private OverTimeWageType wageType = OverTimeWageType.AMOUNT;
    /**
     * Hours in one duty day, taken from settings; it stays 0 until that response arrives.
     */
    private float totalDutyHour = 0;

    /**
     * Implemented by the host activity, which onAttach checks; onItemClick passes no data about
     * the saved record.
     */
    public interface ItemClickListener{
        void  onItemClick();
    }

    /**
     * The framework recreates fragments through this constructor, so all state must come from the
     * arguments set in newInstance.
     */
    public LabourWageAndPaymentBSFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle needs "bsContext" and "projectID" in every case, plus the keys for its context
     * read in onCreate; "labourId" is read again when the labour list arrives.
     */
    public static LabourWageAndPaymentBSFragment newInstance(Bundle bundle) {
        LabourWageAndPaymentBSFragment fragment = new LabourWageAndPaymentBSFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for toasts, preferences and adapters, including inside the network callbacks that
        // run later.
        activity = getActivity();
        if (getArguments() != null) {
            bsContext = getArguments().getString("bsContext");
            projectID = getArguments().getString("projectID");
            // The edit payment values are written into the form in onViewCreated, and the account
            // and payment mode IDs preselect their spinners once the lists load.
            if(bsContext.equals(CONTEXT_EDIT_PAYMENT)){
                transactionId = getArguments().getString("transactionId");
                paidAmount = getArguments().getString("paidAmount");
                paidDate = getArguments().getString("paidDate");
                paymentRemarks = getArguments().getString("remarks");
                selectedLabourID = getArguments().getString("labourId");
                selectedAccountID = getArguments().getString("debitAccountId");
                selectedPaymentModeID = getArguments().getString("paymentMode");
            } else if(bsContext.equals(CONTEXT_EDIT_WAGE_SLIP)){
                wageId = getArguments().getString("wageId");
                workDate = getArguments().getString("workDate");
                // Edit wage slip needs these five keys as numeric strings: a missing key makes
                // requireNonNull throw NullPointerException, and a non-numeric one makes
                // parseDouble throw NumberFormatException, both inside onCreate.
                noOfWorkers = Double.parseDouble(Objects.requireNonNull(getArguments().getString("noOfLabours")));
                noOfDays = Double.parseDouble(Objects.requireNonNull(getArguments().getString("noOfDays")));
                basicWagePerDay = Double.parseDouble(Objects.requireNonNull(getArguments().getString("wagePerDay")));
                overTimeWage = Double.parseDouble(Objects.requireNonNull(getArguments().getString("overTimeWage")));
                extraWage = Double.parseDouble(Objects.requireNonNull(getArguments().getString("extraWage")));
                wageRemarks = getArguments().getString("remarks");

                //total
                totalWage = noOfWorkers * noOfDays * basicWagePerDay + overTimeWage + extraWage;
                // The total computed just above seeds the first display; for example, 2 workers, 3
                // days, a wage of 500, overtime of 100 and extra of 50 give 2×3×500+100+50 = 3150.
                selectedLabourID = getArguments().getString("labourId");
            }
        } else{
            Toast.makeText(activity, "Something went wrong (error: bundle data)", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("BS_FRAGMENT_TAG", this.getClass().getSimpleName());
        return inflater.inflate(R.layout.bottom_sheet_add_labour_wage_and_payment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        spinKitDropDown = view.findViewById(R.id.spin_kit_drop_down);
        tvClose = view.findViewById(R.id.tv_close);

        etNoOfDays = view.findViewById(R.id.et_no_days);
        etNoOfWorkers = view.findViewById(R.id.et_no_of_workers);
        etBasicWagePerDay = view.findViewById(R.id.et_basic_wage_per_day);
        etOverTimeWage = view.findViewById(R.id.et_over_time_wage);
        etExtraWage = view.findViewById(R.id.et_extra_wage);
        etWageSlipRemarks = view.findViewById(R.id.et_wage_slip_remarks);

        etPaidAmount = view.findViewById(R.id.et_paid_amount);
        etPaymentRemarks = view.findViewById(R.id.et_payment_remarks);

        tvNoOfWorkersTitle = view.findViewById(R.id.tv_title_no_of_workers);
        tvWorkDate = view.findViewById(R.id.tv_work_date);
        tvTotalWage = view.findViewById(R.id.tv_total_wage);
        tvTotalBalance = view.findViewById(R.id.tv_total_balance);
        tvPreviousWageBalance = view.findViewById(R.id.tv_previous_wage_balance);
        tvPreviousPaymentBalance = view.findViewById(R.id.tv_previous_payment_balance);
        tvGroupPreviousPaymentBalance = view.findViewById(R.id.tv_group_previous_payment_balance);
        tvWorkType = view.findViewById(R.id.tv_work_type);
        tvPaidDate = view.findViewById(R.id.tv_paid_date);

        spnWork = view.findViewById(R.id.spn_work);
        spnAccount = view.findViewById(R.id.spn_debit_account);
        spnPaymentMode = view.findViewById(R.id.spn_payment_mode);

        MaterialButton mBtnSubmit = view.findViewById(R.id.mbtn_submit);

        titleOvertimeHour = view.findViewById(R.id.title_over_time_hour);
        etOverTimeHour = view.findViewById(R.id.et_over_time_hour);

        labourDropdown = view.findViewById(R.id.labour_dropdown);
        // A tap opens the whole list without typing; otherwise AutoCompleteTextView shows
        // suggestions only once the text reaches its threshold.
        labourDropdown.setOnClickListener(v -> labourDropdown.showDropDown());

        // Shows the onCreate total in edit wage slip mode and 0.0 in every other context.
        tvTotalWage.setText(String.valueOf(totalWage));



        ConstraintLayout layoutTop = view.findViewById(R.id.constrain_layout_top);
        ConstraintLayout layoutBottom = view.findViewById(R.id.constrain_layout_bottom);
        ConstraintLayout layoutLabourPayment = view.findViewById(R.id.constrain_layout_labour_payment);
        constraintLayoutGroupPayment = view.findViewById(R.id.constrain_layout_group_payment);

        //click listener
        tvClose.setOnClickListener(this);
        tvWorkDate.setOnClickListener(this);
        tvPaidDate.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

        // The stored wage type only relabels days and daily wage as hours and hourly wage; the
        // formula stays the same, so hour mode multiplies hours by the hourly rate.
        if(SharedPrefRepo.getInstance(requireActivity().getApplicationContext()).getLabourWageType().equals("hour")){
            TextView tvTitleNoDays = view.findViewById(R.id.tv_title_no_of_days);
            tvTitleNoDays.setText("No. of Hours");

            TextView tvTitleBasicWage = view.findViewById(R.id.tv_title_basic_wage_per_day);
            tvTitleBasicWage.setText("Basic Wage Per Hour");
        } else{
            TextView tvTitleNoDays = view.findViewById(R.id.tv_title_no_of_days);
            tvTitleNoDays.setText("No. of Days");

            TextView tvTitleBasicWage = view.findViewById(R.id.tv_title_basic_wage_per_day);
            tvTitleBasicWage.setText("Basic Wage Per Day");
        }



        //settings info

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        // Settings load asynchronously: until the answer comes, wageType stays AMOUNT and
        // totalDutyHour stays 0.
        Call<SettingsResponse> call = api.getSettingsResponse(Utils.getApiHeaders());
        call.enqueue(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(@NonNull Call<SettingsResponse> call, @NonNull Response<SettingsResponse> response) {
                if(response.code() == 200){
                    SettingsResponse resp = response.body();
                    for (SettingsResponse.SettingItem item : resp.getData()) {
                        if(item.getName().equalsIgnoreCase("wage_overtime_calculation")){
                            // Hour mode shows the overtime hour input and disables the overtime
                            // wage input, whose value the overtime hour watcher then writes.
                            if(item.getValue().equals("hour")){
                                wageType = OverTimeWageType.HOUR;
                                etOverTimeHour.setVisibility(View.VISIBLE);
                                titleOvertimeHour.setVisibility(View.VISIBLE);

                                etOverTimeWage.setEnabled(false);
                            }
                        }

                        // The workers input is shown only when this setting is "1"; otherwise
                        // noOfWorkers keeps its initial or argument value.
                        if(item.getName().equalsIgnoreCase("wage_slip_no_of_labours_field_show")){
                            if(item.getValue().equals("1")){
                                etNoOfWorkers.setVisibility(View.VISIBLE);
                                tvNoOfWorkersTitle.setVisibility(View.VISIBLE);
                            }
                        }

                        if(item.getName().equalsIgnoreCase("total_duty_hours")){
                            // A non-numeric value makes parseFloat throw NumberFormatException
                            // inside this callback.
                            totalDutyHour = Float.parseFloat(item.getValue());
                        }
                    }
                } else{
                    Log.d("_TAG", "Something went wrong");
                }
            }

            @Override
            public void onFailure( @NonNull Call<SettingsResponse> call, @NonNull Throwable t) {
                Log.d("_TAG", "Something went wrong");
            }
        });

        // The dropdown request runs alongside the settings request, and the two responses can
        // arrive in either order.
        getSpinnerDataApiCall();

        // Add wage slip needs no prefill; the wage section shows with its defaults.
        if(bsContext.equals(CONTEXT_ADD_WAGE_SLIP)){

        } else if(bsContext.equals(CONTEXT_EDIT_WAGE_SLIP)){
            // These setText calls run before the watchers below are attached, so they trigger no
            // recalculation and the total stays the one computed in onCreate. The payment section
            // is hidden.
            layoutBottom.setVisibility(View.GONE);
            tvWorkDate.setText(workDate);
            etNoOfDays.setText(String.valueOf(noOfDays));
            etBasicWagePerDay.setText(String.valueOf(basicWagePerDay));
            etOverTimeWage.setText(String.valueOf(overTimeWage));
            etOverTimeHour.setText(getArguments().getString("overTimeDuration"));
            etExtraWage.setText(String.valueOf(extraWage));
            etNoOfWorkers.setText(String.valueOf(noOfWorkers));
            etWageSlipRemarks.setText(wageRemarks);

        } else if(bsContext.equals(CONTEXT_ADD_PAYMENT)){
            // Add payment hides the wage section and makes the labour payment panel visible.
            layoutTop.setVisibility(View.GONE);
            layoutLabourPayment.setVisibility(View.VISIBLE);

        } else if(bsContext.equals(CONTEXT_EDIT_PAYMENT)){
            // Edit payment hides the wage section and prefills amount, date and remarks; unlike
            // add payment, it does not change the labour payment panel's visibility.
            layoutTop.setVisibility(View.GONE);
            etPaidAmount.setText(paidAmount);
            tvPaidDate.setText(paidDate);
            etPaymentRemarks.setText(paymentRemarks);

        } else {
            Toast.makeText(activity, "Something went wrong (error: bundle data)", Toast.LENGTH_SHORT).show();
        }

        // Runs when the user picks a name. It finds the first model whose name equals the dropdown
        // text, then sets the wage, both balances, the group panel, the work type and the totals.
        labourDropdown.setOnItemClickListener((adapterView, itemView, position, id) -> {
            tvTotalWage.setError(null); //remove edit text error
            LabourSpnListModel model = null;
            for(LabourSpnListModel item : labourSpnListModels){
                if(item.getLabourName().equals(labourDropdown.getText().toString())){
                    model = item;
                    break;
                }
            }

            // Resets the wage input to editable first, so a fixed-wage labour picked earlier does
            // not leave it locked for the next pick.
            etBasicWagePerDay.setBackground(getResources().getDrawable(R.drawable.custom_white_curved_stroke_bg));
            etBasicWagePerDay.setEnabled(true);
            // A fixed wage status of "1" locks the wage input. Edit wage slip keeps the saved
            // wage, and the other contexts load the labour's daily wage; non-fixed labours get the
            // daily wage preloaded but editable, except in edit wage slip.
            if(model.getFixedWageStatus().equals("1")){
                if(bsContext.equals(CONTEXT_EDIT_WAGE_SLIP)){
                    etBasicWagePerDay.setEnabled(false);
                    etBasicWagePerDay.setBackground(getResources().getDrawable(R.drawable.custom_disabled_grey_curved_stroke_bg));
                } else{
                    basicWagePerDay = Double.parseDouble(model.getDailyWage());
                    // This setText fires the basic wage watcher, which recomputes the totals as
                    // well.
                    etBasicWagePerDay.setText(String.valueOf(basicWagePerDay));
                    etBasicWagePerDay.setEnabled(false);
                    etBasicWagePerDay.setBackground(getResources().getDrawable(R.drawable.custom_disabled_grey_curved_stroke_bg));
                }
            }
            else{
                if(!bsContext.equals(CONTEXT_EDIT_WAGE_SLIP)){
                    basicWagePerDay = Double.parseDouble(model.getDailyWage());
                    etBasicWagePerDay.setText(String.valueOf(basicWagePerDay));
                }
            }

            // The personal balance passes through floatValue before widening to double, and it is
            // shown in both the wage and the payment section.
            previousBalance = model.getCurrentBalancePersonal().floatValue();
            tvPreviousWageBalance.setText(String.valueOf(previousBalance));
            tvPreviousPaymentBalance.setText(String.valueOf(previousBalance));

            constraintLayoutGroupPayment.setVisibility(View.GONE);
            // The group panel appears only for labour type "1" with group position "1"; intValue
            // drops any fraction, so 1250.75 shows as 1250.0.
            if(model.getLabourType().equals("1")){ //group
                if(model.getGroupPosition().equals("1")){
                    groupPreviousBalance = model.getCurrentBalanceGroup().intValue();
                    tvGroupPreviousPaymentBalance.setText(String.valueOf(groupPreviousBalance));

                    constraintLayoutGroupPayment.setVisibility(View.VISIBLE);
                }
            }

            workType = model.getWorkType();
            tvWorkType.setText(workType);

            //total
            totalWage = (noOfDays * basicWagePerDay * noOfWorkers) + overTimeWage + extraWage;
            // Rounds to two decimals: 1234.567 × 100 = 123456.7, which rounds to 123457, divided
            // by 100 gives 1234.57. The cast to double keeps the division from being a long
            // division.
            tvTotalWage.setText(String.valueOf((double) Math.round(totalWage * 100) / 100));

            totalBalance = totalWage + previousBalance;
            tvTotalBalance.setText(String.valueOf((double) Math.round(totalBalance * 100) / 100));
        });


        etNoOfWorkers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvTotalWage.setError(null); //remove edit text error
            }

            @Override
            public void afterTextChanged(Editable s) {

                // An emptied input is rewritten to "0", which fires this watcher again with "0",
                // sets the count to 0 and recomputes. The post moves the cursor to the end after
                // that nested edit settles, so further typing lands after the 0.
                if(etNoOfWorkers.getText().toString().trim().isEmpty()){
                    etNoOfWorkers.setText("0");

                    etNoOfWorkers.post(() -> etNoOfWorkers.setSelection(etNoOfWorkers.getText().length()));
                }
                else{
                    try {
                        // Recomputes the whole total from the current mirrors, so the result does
                        // not depend on which input changed last; text such as "." fails to parse
                        // and leaves the earlier value and totals.
                        noOfWorkers = Double.parseDouble(s.toString());

                        totalWage = (noOfDays * basicWagePerDay * noOfWorkers)  + overTimeWage + extraWage;
                        totalBalance = totalWage + previousBalance;

                        tvTotalWage.setText(String.valueOf((double) Math.round(totalWage * 100) / 100));
                        tvTotalBalance.setText(String.valueOf((double) Math.round(totalBalance * 100) / 100));
                    } catch(NumberFormatException ex){
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Same pattern as the workers input, for days (hours in hour mode).
        etNoOfDays.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvTotalWage.setError(null); //remove edit text error
            }

            @Override
            public void afterTextChanged(Editable s) {

                if(etNoOfDays.getText().toString().trim().isEmpty()){
                    etNoOfDays.setText("0");

                    etNoOfDays.post(() -> etNoOfDays.setSelection(etNoOfDays.getText().length()));
                }
                else{
                    try {
                        noOfDays = Double.parseDouble(s.toString());

                        totalWage = (noOfDays * basicWagePerDay * noOfWorkers) + overTimeWage + extraWage;
                        totalBalance = totalWage + previousBalance;

                        tvTotalWage.setText(String.valueOf((double) Math.round(totalWage * 100) / 100));
                        tvTotalBalance.setText(String.valueOf((double) Math.round(totalBalance * 100) / 100));
                    } catch(NumberFormatException ex){
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Same pattern as the workers input, and it also refreshes the overtime rate.
        etBasicWagePerDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvTotalWage.setError(null); //remove edit text error
            }

            @Override
            public void afterTextChanged(Editable s) {

                if(etBasicWagePerDay.getText().toString().trim().isEmpty()){
                    etBasicWagePerDay.setText("0");

                    etBasicWagePerDay.post(() -> etBasicWagePerDay.setSelection(etBasicWagePerDay.getText().length()));
                }
                else{
                    try {
                        basicWagePerDay = Double.parseDouble(s.toString());

                        totalWage = (noOfDays * basicWagePerDay * noOfWorkers) + overTimeWage + extraWage;
                        totalBalance = totalWage + previousBalance;

                        tvTotalWage.setText(String.valueOf((double) Math.round(totalWage * 100) / 100));
                        tvTotalBalance.setText(String.valueOf((double) Math.round(totalBalance * 100) / 100));


                        // For example, a wage of 800 with totalDutyHour 8 gives a rate of 100 per
                        // hour. The rate changes here only for a positive wage in hour mode, so
                        // clearing the wage to 0 keeps the earlier rate.
                        if(basicWagePerDay > 0){
                            if(wageType == OverTimeWageType.HOUR){
                                overTimeRate = basicWagePerDay / totalDutyHour;
                            }
                        }
                    } catch(NumberFormatException ex){
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Converts hours into an overtime wage by writing it into the overtime wage input; that
        // input's watcher then updates the totals, and this watcher never touches totalWage
        // itself.
        etOverTimeHour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Computes the rate here when it is still unset, for example when the wage came
                // from the arguments or was typed before settings switched to hour mode.
                if(overTimeRate == 0) {
                    overTimeRate = basicWagePerDay / totalDutyHour;
                }

                if(etOverTimeHour.getText().toString().trim().isEmpty()){
                    etOverTimeHour.setText("0");
                    etOverTimeHour.post(() -> etOverTimeHour.setSelection(etOverTimeHour.getText().length()));
                }
                else{
                    try {
                        double overTimeHours = Double.parseDouble(s.toString());
                        // For example, 2.5 hours at a rate of 100 writes "250.0" into the overtime
                        // wage input.
                        etOverTimeWage.setText(String.valueOf(overTimeHours * overTimeRate ));
                        Log.w("_TAG", "Overtime rate: " + overTimeRate + " ");
                    } catch(NumberFormatException ex){
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Keeps totalWage by deltas: beforeTextChanged subtracts the old input value and
        // afterTextChanged adds the new one. With a total of 1000 and overtime "50", changing it
        // to "5" gives 1000 − 50 = 950, then 950 + 5 = 955; old text that is empty or not a number
        // throws in parseDouble, is caught, and subtracts nothing.
        etOverTimeWage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                try {
                    totalWage = totalWage - Double.parseDouble(s.toString());
                } catch(Exception e){

                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvTotalWage.setError(null); //remove edit text error
            }

            @Override
            public void afterTextChanged(Editable s) {

                // On emptying, the old value was already subtracted. The nested change from "" to
                // "0" then subtracts nothing and adds 0, leaving a total without overtime.
                if(etOverTimeWage.getText().toString().trim().isEmpty()){
                    etOverTimeWage.setText("0");

                    etOverTimeWage.post(() -> etOverTimeWage.setSelection(etOverTimeWage.getText().length()));
                }
                else{
                    try {
                        // The other watchers' full recalculations read this mirror too, so the
                        // delta path and the full path agree on the overtime part.
                        overTimeWage = Double.parseDouble(s.toString());

                        totalWage = totalWage + overTimeWage;
                        totalBalance = totalWage + previousBalance;

                        tvTotalWage.setText(String.valueOf((double) Math.round(totalWage * 100) / 100));
                        tvTotalBalance.setText(String.valueOf((double) Math.round(totalBalance * 100) / 100));
                    } catch(NumberFormatException ex){
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Same delta scheme for the extra wage, except that the cursor is not moved after "0" is
        // written.
        etExtraWage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                try {
                    totalWage = totalWage - Double.parseDouble(s.toString());
                } catch(Exception e){

                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvTotalWage.setError(null); //remove edit text error
            }

            @Override
            public void afterTextChanged(Editable s) {

                if(etExtraWage.getText().toString().trim().isEmpty()){
                    etExtraWage.setText("0");
                }
                else{
                    try {
                        extraWage = Double.parseDouble(s.toString());

                        totalWage = totalWage + extraWage;
                        totalBalance = totalWage + previousBalance;

                        tvTotalWage.setText(String.valueOf((double) Math.round(totalWage * 100) / 100));
                        tvTotalBalance.setText(String.valueOf((double) Math.round(totalBalance * 100) / 100));
                    } catch(NumberFormatException ex){
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context itself must implement the callback, so a wrong host fails right at
        // attach with a RuntimeException.
        if (context instanceof ItemClickListener) {
            mListener = (ItemClickListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement ItemClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer refers to the host; the post callback checks
        // isAdded before calling it.
        mListener = null;
    }

    //View on click listener
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Dispatches by view id; only the four views registered in onViewCreated are expected, and
        // anything else produces a toast.
        switch (view.getId()){
            case R.id.tv_close: //close
                dismiss();
                break;

            case R.id.tv_work_date: //date

                showDatePicker(tvWorkDate);
                break;

            case R.id.tv_paid_date:
                showDatePicker(tvPaidDate);
                break;

            case R.id.mbtn_submit:

                // validate tells these spinners apart by view id, and for each one uses its
                // position to index the matching model list.
                Spinner[] spinners = {spnWork, spnAccount, spnPaymentMode};

                if (validate(spinners)) {
                    // This only starts the request; the sheet stays open until a success answer
                    // dismisses it.
                    Toast.makeText(activity, "Processing", Toast.LENGTH_SHORT).show();
                    postLabourWageAndPaymentApiCall();

                } else {
                    Toast.makeText(activity, "Please fill in all required fields", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Opens on today's date and writes the picked date into the given label. Calendar months are
     * zero-based, hence the +1: picking March passes 2 and writes 3, in day, month, year order,
     * into the format resource.
     */
    private void showDatePicker(TextView tvSendDate) {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (datePicker, year, monthOfYear, dayOfMonth) ->
                tvSendDate.setText(String.format(getResources().getString(R.string.set_text_date_format), dayOfMonth, (monthOfYear + 1), year))
                , mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Runs the checks in order and stops at the first failure: the context dates and total, the
     * labour name, the three spinners, then a paid date if an amount is given. Only on success
     * does it copy the text inputs into the fields the post reads.
     */
    private boolean validate(Spinner spinner[]) {

        //Wage pre validation
        tvWorkDate.setError(null);
        // Clears earlier errors so that only the failure found on this pass is shown.
        tvTotalWage.setError(null);

        //wage add/edit validation
        if(bsContext.equals(CONTEXT_ADD_WAGE_SLIP) || bsContext.equals(CONTEXT_EDIT_WAGE_SLIP)){
            //work date null
            if (tvWorkDate.getText().toString().trim().isEmpty()) {
                tvWorkDate.setError("Required");
                return false;
            }

            //total wage
            if (totalWage <= 0) {
                // Wage contexts reject a total of zero or below, for example 0 days or a cleared
                // wage with no overtime or extra.
                tvTotalWage.setError("can't be zero");
                return false;
            }
        }


        //Payment pre validation
        else if(bsContext.equals(CONTEXT_ADD_PAYMENT) || bsContext.equals(CONTEXT_EDIT_PAYMENT)){

            // Payment contexts need a paid date before any other check.
            if (tvPaidDate.getText().toString().trim().isEmpty()) { //paid date null
                tvPaidDate.setError("Required");
                return false;
            }
        }

        // The labour text must equal a loaded name exactly, so free text, or a name typed before
        // the list arrives, fails. The ID comes from the first match.
        boolean isValidForm = false;
        for(LabourSpnListModel item : labourSpnListModels){
            if (labourDropdown.getText().toString().equals(item.getLabourName())) {
                selectedLabourID = item.getLabourId();
                isValidForm = true;
                break;
            }
        }

        if (!isValidForm) {
            Toast.makeText(activity, "Labour not selected!", Toast.LENGTH_SHORT).show();
            return false;
        }

        // All three spinners need a selection in every context; position -1 means nothing is
        // selected, as with an empty list.
        for (Spinner selectedSpn : spinner) {
            if (selectedSpn.getSelectedItemPosition() == -1) {
                Toast.makeText(activity, "Selection Required", Toast.LENGTH_SHORT).show();
                return false;
            }
            int itemPos = selectedSpn.getSelectedItemPosition();
            switch (selectedSpn.getId()) {


                case R.id.spn_work:
                    workSpnListModels.get(itemPos).getId();
                    break;

                case R.id.spn_debit_account:
                     // Account and payment mode IDs are read from the list entry at the same
                     // position as the spinner selection.
                     selectedAccountID = accountSpnListModels.get(itemPos).getId();
                    break;

                case R.id.spn_payment_mode:
                     selectedPaymentModeID = paymentSpnListModels.get(itemPos).getId();
                    break;

                default:
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                    break;
            }
        }


        //paid date
        if(!etPaidAmount.getText().toString().isEmpty() && !etPaidAmount.getText().toString().trim().equals("0")){
            if (tvPaidDate.getText().toString().isEmpty()) {
                tvPaidDate.setError("Required");
                return false;
            }
        }

        // Copied only after every check passes, so a failed validation leaves the earlier values
        // in place.
        workDate  = tvWorkDate.getText().toString().trim();
        paidDate  = tvPaidDate.getText().toString().trim();
        paidAmount  = etPaidAmount.getText().toString().trim();
        wageRemarks  = etWageSlipRemarks.getText().toString().trim();
        paymentRemarks  = etPaymentRemarks.getText().toString().trim();

        return true;
    }

    /**
     * Fetches the labour, project, account head and payment mode lists for this user and project,
     * and fills all four spinners only when the response status is true.
     */
    private void getSpinnerDataApiCall(){
        SharedPreferences pref = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        // The user ID comes from the login preferences file and is empty if it was never stored.
        Call<DropDownListResponse> call = api.getDropDownListResponseCall(Utils.getApiHeaders(), pref.getString("userID", ""), projectID);
        call.enqueue(new Callback<DropDownListResponse>() {
            @Override
            public void onResponse(@NonNull Call<DropDownListResponse> call, @NonNull Response<DropDownListResponse> response) {
                // The loading indicator is hidden whatever the outcome.
                spinKitDropDown.setVisibility(View.GONE);
                if (response.code() == 200) {
                    DropDownListResponse ddlResponse = response.body();
                    if (ddlResponse.getStatus()) {
                        // Each setter fills only its own list and adapter, so their order does not
                        // matter.
                        setLabourSpn(ddlResponse.getLabours());
                        setWorkSpn(ddlResponse.getProjects());
                        setAccountSpn(ddlResponse.getAccountHeads());
                        setPaymentModeSpn(ddlResponse.getPaymentModes());
                    } else {
                        Log.e("SupplierSpn", "can't fetch");
                    }
                } else if (response.code() == 400) {
                    Gson gson = new GsonBuilder().create();
                    ErrorResponse errorResponse;
                    try {
                        errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        Toast.makeText(activity, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<DropDownListResponse> call, Throwable t) {
                spinKitDropDown.setVisibility(View.GONE);
                // An IOException counts as a network failure worth retrying; other throwables are
                // only logged.
                if (t instanceof IOException) {
                    Toast.makeText(activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Big Problems", t.getMessage());
                }
            }
        });
    }

    /**
     * Builds a JSON body for the current bsContext and posts it to one of four endpoints. User,
     * paid amount, paid date, account and payment mode go into every body, wage slips included.
     */
    private void postLabourWageAndPaymentApiCall(){
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PREF_LOGIN, Context.MODE_PRIVATE);
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        Call<ErrorResponse> call = null;

        try {
            JSONObject postData = new JSONObject();

            postData.put("user_id", sharedPreferences.getString("userID", ""));
            postData.put("paid_amount", paidAmount);
            postData.put("paid_date", paidDate);
            postData.put("debit_acc", selectedAccountID);
            postData.put("payment_mode", selectedPaymentModeID);

            // Payment bodies name the labour through reference_id and reference_type rather than
            // labour_id.
            if(bsContext.equals(CONTEXT_ADD_PAYMENT)){
                postData.put("tr_type", "labour_transaction");
                postData.put("reference_id", selectedLabourID);
                postData.put("reference_type","labour");
                postData.put("remarks",paymentRemarks);

                call = api.postLabourPaymentResponseCall(Utils.getApiHeaders(), postData.toString());

            } else if(bsContext.equals(CONTEXT_ADD_WAGE_SLIP)){
                // The wage slip body sends the project argument as work_id, numbers as JSON
                // numbers from the mirrors, and the overtime duration as the raw input text.
                postData.put("labour_id", selectedLabourID);
                postData.put("work_date", workDate);
                postData.put("work_id", projectID);
                postData.put("no_of_days",noOfDays);
                postData.put("wage_per_day", basicWagePerDay);
                postData.put("overtime_wage", overTimeWage);
                postData.put("overtime_rate", overTimeRate);
                postData.put("overtime_duration", etOverTimeHour.getText().toString());
                postData.put("extra_wage",extraWage);
                postData.put("total_wage", totalWage);
                postData.put("remarks",wageRemarks);
                postData.put("no_of_labours",noOfWorkers);

                call = api.postLabourWageSlipResponseCall(Utils.getApiHeaders(), postData.toString());
            } else if(bsContext.equals(CONTEXT_EDIT_PAYMENT)){
                // Same as add payment, plus the transaction_id identifying the record to change.
                postData.put("transaction_id", transactionId);
                postData.put("tr_type", "labour_transaction");
                postData.put("reference_id", selectedLabourID);
                postData.put("reference_type","labour");
                postData.put("remarks",paymentRemarks);

                call = api.postEditLabourPaymentResponseCall(Utils.getApiHeaders(), postData.toString());
            } else if(bsContext.equals(CONTEXT_EDIT_WAGE_SLIP)){
                // Same as add wage slip, plus the wage_id identifying the slip to change.
                postData.put("wage_id", wageId);
                postData.put("labour_id", selectedLabourID);
                postData.put("work_date", workDate);
                postData.put("work_id", projectID);
                postData.put("no_of_days",noOfDays);
                postData.put("wage_per_day", basicWagePerDay);
                postData.put("overtime_wage", overTimeWage);
                postData.put("overtime_rate", overTimeRate);
                postData.put("overtime_duration", etOverTimeHour.getText().toString());
                postData.put("extra_wage",extraWage);
                postData.put("total_wage", totalWage);
                postData.put("remarks",wageRemarks);
                postData.put("no_of_labours",noOfWorkers);

                call = api.postEditLabourWageSlipResponseCall(Utils.getApiHeaders(), postData.toString());
            } else{
                // An unknown context leaves call null, so nothing is sent.
                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            }

            if(call != null){
                call.enqueue(new Callback<ErrorResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ErrorResponse> call, @NonNull Response<ErrorResponse> response) {
                        Log.e("Response", "call");
                        // Only 201 counts as success. The sheet is dismissed and the host is told
                        // so it can refresh, unless the sheet was closed before the answer came.
                        // Any other code besides 400 is ignored.
                        if (response.code() == 201) {
                            ErrorResponse errorResponse = response.body();
                            if (errorResponse.getStatus()) {
                                Toast.makeText(activity, "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                                if (isAdded()) {
                                    dismiss();
                                    mListener.onItemClick();
                                }
                            } else {
                                Log.e("Creation Payment/wage", "Failed");
                            }
                        } else if (response.code() == 400) {
                            // A 400 body is parsed as ErrorResponse, and its message is shown
                            // through the application context.
                            Log.e("Response", "400");
                            ErrorResponse errorResponse;
                            Gson gson = new GsonBuilder().create();
                            try {
                                errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                                Toast.makeText(activity.getApplicationContext(), "" + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ErrorResponse> call, Throwable t) {
                        Log.e("Response", "fail");
                        // An IOException counts as a network failure; any other throwable is
                        // logged as a conversion problem.
                        if (t instanceof IOException) {
                            Toast.makeText(activity, "Network failure , retry", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("Big Problems", "conversion issue!");
                        }
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Dropdown lists data------------------------------------------------------------------------------

    private void setLabourSpn(List<DropDownListResponse.Labour> labourList) {
        // Copies each server labour into a model and appends it to the shared list that the pick
        // listener and validate search by name.
        for (int i = 0; i < labourList.size(); i++) {
            LabourSpnListModel model = new LabourSpnListModel();
            model.setLabourId(labourList.get(i).getLabourId());
            model.setLabourName(labourList.get(i).getLabourName());
            model.setWorkType(labourList.get(i).getWorkType());
            model.setFixedWageStatus(labourList.get(i).getFixedWageStatus());
            model.setDailyWage(labourList.get(i).getDailyWage());
            model.setLabourType(labourList.get(i).getLabourType());
            model.setGroupPosition(labourList.get(i).getGroupPosition());
            model.setCurrentBalancePersonal(labourList.get(i).getCurrentBalancePersonal());
            model.setCurrentBalanceGroup(labourList.get(i).getCurrentBalanceGroup());

            labourSpnListModels.add(model);
        }

        // Names are taken in list order, so an adapter position matches the model at the same
        // index.
        List<String> labourNames = new ArrayList<>();
        for (LabourSpnListModel item : labourSpnListModels) {
            labourNames.add(item.getLabourName());
        }

        ArrayAdapter<String> labourSpnAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, labourNames);
        labourDropdown.setAdapter(labourSpnAdapter);

        // Re-reads the labour argument; outside the edit contexts validate replaces it from the
        // dropdown text before posting.
        selectedLabourID = getArguments().getString("labourId");
        if(bsContext.equals(CONTEXT_EDIT_PAYMENT) || bsContext.equals(CONTEXT_EDIT_WAGE_SLIP)) {
            labourDropdown.setEnabled(false);
            // Edit contexts lock the labour: the input is disabled, and a threshold of 1000
            // characters keeps suggestions from appearing for the text set below.
            labourDropdown.setThreshold(1000);

            if(selectedLabourID != null && !selectedLabourID.isEmpty()){
                for (int i = 0; i < labourSpnListModels.size(); i++) {
                    // Matches by ID and writes the name; setText does not fire the item-click
                    // listener, so the wage and balance fields are not filled from this labour
                    // here.
                    if(selectedLabourID.equals(labourSpnListModels.get(i).getLabourId())){
                        labourDropdown.setText(labourSpnListModels.get(i).getLabourName());
                    }
                }
            }
        }
    }

    private void setWorkSpn(List<DropDownListResponse.Project> workList) {
        // Copies each project's id and name into the work list in server order.
        for (int i = 0; i < workList.size(); i++) {
            DropDownSpnListModels model = new DropDownSpnListModels();
            model.setId(workList.get(i).getWorkId());
            model.setName(workList.get(i).getWorkName());

            workSpnListModels.add(model);
        }

        List<String> workNames = new ArrayList<>();
        for (DropDownSpnListModels item : workSpnListModels) {
            workNames.add(item.getName());
        }

        // The work spinner is disabled and shows the first project by default, which passes
        // validate's selection check when the list is not empty; the posted work_id comes from the
        // projectID argument instead.
        spnWork.setEnabled(false);
        ArrayAdapter<String> workSpnAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, workNames);
        spnWork.setAdapter(workSpnAdapter);
    }

    private void setAccountSpn(List<DropDownListResponse.AccountHead> accountHeadList) {
        // Copies each account head's id and name into the account list in server order.
        for (int i = 0; i < accountHeadList.size(); i++) {
            DropDownSpnListModels model = new DropDownSpnListModels();
            model.setId(accountHeadList.get(i).getHeadId());
            model.setName(accountHeadList.get(i).getHeadName());

            accountSpnListModels.add(model);
        }

        List<String> accountNames = new ArrayList<>();
        for (DropDownSpnListModels item : accountSpnListModels) {
            accountNames.add(item.getName());
        }

        ArrayAdapter<String> accSpnAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item_dark_bg, accountNames);
        spnAccount.setAdapter(accSpnAdapter);

        // Only edit payment preselects the stored account; if several entries share the ID, the
        // last one stays selected.
        if(bsContext.equals(CONTEXT_EDIT_PAYMENT)){
            if(selectedAccountID != null && !selectedAccountID.isEmpty()){
                for (int i = 0; i < accountSpnListModels.size(); i++) {
                    if(selectedAccountID.equals(accountSpnListModels.get(i).getId())){
                        spnAccount.setSelection(i);
                    }
                }
            }
        }
    }

    private void setPaymentModeSpn(List<DropDownListResponse.PaymentMode> paymentModeList) {
        // Copies each payment mode into the list before sorting.
        for (int i = 0; i < paymentModeList.size(); i++) {
            DropDownSpnListModels model = new DropDownSpnListModels();
            model.setId(paymentModeList.get(i).getId());
            model.setName(paymentModeList.get(i).getName());

            paymentSpnListModels.add(model);
        }
        // Sorts the models before names are taken, so adapter positions still match list indexes.
        // String.compareTo is case-sensitive, so "Cash" sorts before "bank".
        Collections.sort(paymentSpnListModels, (a, b) -> a.getName().compareTo(b.getName()));

        List<String> paymentModeNames = new ArrayList<>();
        for (DropDownSpnListModels item : paymentSpnListModels) {
            paymentModeNames.add(item.getName());
        }

        ArrayAdapter<String> paySpnAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item_dark_bg, paymentModeNames);
        spnPaymentMode.setAdapter(paySpnAdapter);

        // Only edit payment preselects the stored payment mode, matched by ID after sorting; the
        // last match wins.
        if(bsContext.equals(CONTEXT_EDIT_PAYMENT)){
            if(selectedPaymentModeID != null && !selectedPaymentModeID.isEmpty()){
                for (int i = 0; i < paymentSpnListModels.size(); i++) {
                    if(selectedPaymentModeID.equals(paymentSpnListModels.get(i).getId())){
                        spnPaymentMode.setSelection(i);
                    }
                }
            }
        }
    }
}
