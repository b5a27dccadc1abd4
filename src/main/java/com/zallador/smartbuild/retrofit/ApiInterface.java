/*
 * Declares the app's REST contract with its backend as Retrofit method stubs, each binding one GET
 * or POST on a path relative to the base URL to a typed Call. Every method takes a caller-built
 * header map, so headers such as authentication are added per request and nothing here sets them.
 * GET methods identify what to read through query parameters, mostly user_id and work_id; a few
 * send only headers, and one also fills a path segment. Every POST sends a prebuilt String body,
 * and all of them except login decode their reply as ErrorResponse. Several paths are reached by
 * more than one method, so the body or query a caller builds decides what the server does.
 */
package com.zallador.smartbuild.retrofit;

import com.zallador.smartbuild.retrofitResponse.AppUpdateResponse;
import com.zallador.smartbuild.retrofitResponse.CategoryMaterialResponse;
import com.zallador.smartbuild.retrofitResponse.ClientListResponse;
import com.zallador.smartbuild.retrofitResponse.ClientPaymentListResponse;
import com.zallador.smartbuild.retrofitResponse.ClientProjectReportResponse;
import com.zallador.smartbuild.retrofitResponse.ClientProjectResponse;
import com.zallador.smartbuild.retrofitResponse.ConsumptionReportListResponse;
import com.zallador.smartbuild.retrofitResponse.DailyConsumptionListResponse;
import com.zallador.smartbuild.retrofitResponse.DailyNoteListResponse;
import com.zallador.smartbuild.retrofitResponse.DailyTaskListResponse;
import com.zallador.smartbuild.retrofitResponse.DocumentsResponse;
import com.zallador.smartbuild.retrofitResponse.DropDownListResponse;
import com.zallador.smartbuild.retrofitResponse.ErrorResponse;
import com.zallador.smartbuild.retrofitResponse.ExpenseListResponse;
import com.zallador.smartbuild.retrofitResponse.HomeIconsResponse;
import com.zallador.smartbuild.retrofitResponse.HrStaffResponse;
import com.zallador.smartbuild.retrofitResponse.LabourActivityResponse;
import com.zallador.smartbuild.retrofitResponse.LabourListResponse;
import com.zallador.smartbuild.retrofitResponse.LabourPaymentListResponse;
import com.zallador.smartbuild.retrofitResponse.LabourResponse;
import com.zallador.smartbuild.retrofitResponse.LabourSpnListResponse;
import com.zallador.smartbuild.retrofitResponse.LabourWageListResponse;
import com.zallador.smartbuild.retrofitResponse.LogInResponse;
import com.zallador.smartbuild.retrofitResponse.MaterialSpnListResponse;
import com.zallador.smartbuild.retrofitResponse.NotificationsResponse;
import com.zallador.smartbuild.retrofitResponse.ProjectListResponse;
import com.zallador.smartbuild.retrofitResponse.PurchaseSlipListResponse;
import com.zallador.smartbuild.retrofitResponse.PurchaseSlipMaterialListResponse;
import com.zallador.smartbuild.retrofitResponse.ScheduleTaskListResponse;
import com.zallador.smartbuild.retrofitResponse.ScheduleTaskResponse;
import com.zallador.smartbuild.retrofitResponse.SettingsResponse;
import com.zallador.smartbuild.retrofitResponse.StockLocationListResponse;
import com.zallador.smartbuild.retrofitResponse.SubContractActivityResponse;
import com.zallador.smartbuild.retrofitResponse.SubContractResponse;
import com.zallador.smartbuild.retrofitResponse.SubContractorListResponse;
import com.zallador.smartbuild.retrofitResponse.SubContractorSpnListResponse;
import com.zallador.smartbuild.retrofitResponse.SupplierSpnListResponse;
import com.zallador.smartbuild.retrofitResponse.TAResponse;
import com.zallador.smartbuild.retrofitResponse.TaskDetailsResponse;
import com.zallador.smartbuild.retrofitResponse.ToolItemResponse;
import com.zallador.smartbuild.retrofitResponse.ToolsListResponse;
import com.zallador.smartbuild.retrofitResponse.TransactionSummaryResponse;
import com.zallador.smartbuild.retrofitResponse.TransferReportListResponse;
import com.zallador.smartbuild.retrofitResponse.UserDetailsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit generates the implementation at runtime from these annotations. Nothing is sent until a
 * caller runs execute() or enqueue() on the returned Call. A Call object can run only once, so a
 * retry needs clone(). A null header map, or a null key or value inside it, is rejected when the
 * request is built.
 */
public interface ApiInterface {


    /**
     * The paths have no leading slash, so Retrofit resolves them against the base URL's own path.
     * A base URL that does not end in '/' would therefore lose its last segment. The String body
     * goes through whichever converter the Retrofit instance was built with, so callers must
     * produce it in the format that converter and endpoint expect.
     */
    @POST("attendance/project_sign_in")
    Call<ErrorResponse> postProjectSignIn(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("attendance/project_sign_off")
    Call<ErrorResponse> postProjectSignOut(@HeaderMap Map<String, String> headers, @Body String params);

    @GET("projects")
    Call<ProjectListResponse> getProjectListResponseCall(@HeaderMap Map<String, String> headers, @Query("user_id") String user_id);


    /**
     * These are separate paths from the project_sign_in / project_sign_off pair above. Each
     * carries its own body string, and nothing here links a sign-in to its sign-off.
     */
    @POST("attendance")
    Call<ErrorResponse> postAttendanceResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("attendance/sign_off")
    Call<ErrorResponse> postSignOffResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * getStockListResponseCall uses the same path and result type but sends location_id in place
     * of work_id. Example: user "5" and work "9" give stock/current_stock?user_id=5&work_id=9.
     */
    @GET("stock/current_stock")
    Call<DailyConsumptionListResponse> getDailyConsumptionListResponseCall(@HeaderMap Map<String, String> headers,
                                                                           @Query("user_id") String user_id, @Query("work_id") String work_id);

    @GET("user/details")
    Call<UserDetailsResponse> getUserDetailsResponseCall(@HeaderMap Map<String, String> headers, @Query("user_id") String user_id);

    /**
     * Posts consumption to the stock area, while the reads above come from current_stock. The body
     * alone must say which items and quantities are used.
     */
    @POST("stock/consumption")
    Call<ErrorResponse> postDailyConsumptionResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("user/change_password")
    Call<ErrorResponse> postChangePasswordResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * Three methods query labours/select_labours and differ only in the class the reply is decoded
     * into. Each of LabourListResponse, LabourSpnListResponse and LabourResponse must tolerate
     * what the server returns for its query.
     */
    @GET("labours/select_labours")
    Call<LabourListResponse> getLabourListResponseCall(@HeaderMap Map<String, String> headers,
                                                       @Query("user_id") String user_id, @Query("work_id") String work_id);

    @GET("labours/select_labours")
    Call<LabourSpnListResponse> getLabourSpnListResponseCall(@HeaderMap Map<String, String> headers,
                                                             @Query("user_id") String user_id, @Query("work_id") String work_id);


    /**
     * labour_id is added to the same query. If labour_id is null, Retrofit drops it and the
     * request becomes identical to getLabourListResponseCall's, yet the reply is still decoded as
     * LabourResponse.
     */
    @GET("labours/select_labours")
    Call<LabourResponse> getSingleLabourResponseCall(@HeaderMap Map<String, String> headers,
                                                     @Query("user_id") String user_id, @Query("work_id") String work_id,
                                                     @Query("labour_id") String labour_id);

    /**
     * Update, create and delete use separate POST paths with no path or query id. Which labour
     * record is changed or removed is carried only in the body string.
     */
    @POST("labours/update_labour")
    Call<ErrorResponse> postEditLabourResponseCall(@HeaderMap Map<String, String> headers, @Body String params);


    @POST("labours/create_labour")
    Call<ErrorResponse> postAddLabourResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("labours/delete_labour")
    Call<ErrorResponse> postDeleteLabourResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * The create_report and update_report paths differ only by verb. Choosing the wrong one sends
     * an edit as a new report, or the reverse.
     */
    @POST("labours/create_report")
    Call<ErrorResponse> postLabourDataResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("labours/update_report")
    Call<ErrorResponse> postUpdateLabourDataResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * Wage slips are read per user_id and work_id. The create, update and delete POSTs below pass
     * everything in the body.
     */
    @GET("labours/select_labour_wages")
    Call<LabourWageListResponse> getLabourWageListResponseCall(@HeaderMap Map<String, String> headers,
                                                               @Query("user_id") String user_id, @Query("work_id") String work_id);

    @POST("labours/create_labour_wage")
    Call<ErrorResponse> postLabourWageSlipResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("labours/update_labour_wage")
    Call<ErrorResponse> postEditLabourWageSlipResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("labours/delete_labour_wage")
    Call<ErrorResponse> postDeleteLabourWageSlipResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * Unlike most list calls, this is scoped by user_id alone. No work_id is sent, so the request
     * does not narrow the results by work.
     */
    @GET("labours/select_labour_payments")
    Call<LabourPaymentListResponse> getLabourPaymentListResponseCall(@HeaderMap Map<String, String> headers, @Query("user_id") String user_id);

    /**
     * Takes headers only, so the reply depends on nothing but those headers and the server.
     */
    @GET("settings/select_settings")
    Call<SettingsResponse> getSettingsResponse(@HeaderMap Map<String, String> headers);

    /**
     * A single POST covers the whole transfer. The source, destination and items must all be
     * encoded in the one body string.
     */
    @POST("stock/transfer")
    Call<ErrorResponse> postStockTransferResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * Transfer and consumption histories share the user_id plus work_id query shape and differ
     * only in path and result type.
     */
    @GET("stock/transfer_history")
    Call<TransferReportListResponse> getTransferReportListResponseCall(@HeaderMap Map<String, String> headers,
                                                                       @Query("user_id") String user_id, @Query("work_id") String work_id);


    @GET("stock/consumption_history")
    Call<ConsumptionReportListResponse> getConsumptionReportListResponseCall(@HeaderMap Map<String, String> headers,
                                                                             @Query("user_id") String user_id, @Query("work_id") String work_id);

    /**
     * Materials and suppliers are fetched by user_id only, with no work_id, unlike the order list
     * below.
     */
    @GET("purchase/select_materials")
    Call<MaterialSpnListResponse> getMaterialSpnListResponseCall(@HeaderMap Map<String, String> headers,
                                                                 @Query("user_id") String user_id);

    @GET("purchase/select_suppliers")
    Call<SupplierSpnListResponse> getSupplierSpnListResponseCall(@HeaderMap Map<String, String> headers,
                                                                 @Query("user_id") String user_id);

    /**
     * Orders are created here, edited through postUpdateOrder, and sent for approval through
     * postRequestApproval. Each is an independent POST with its own body.
     */
    @POST("purchase/create_order")
    Call<ErrorResponse> postPurchaseSlipResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    @GET("purchase/orders")
    Call<PurchaseSlipListResponse> getPurchaseSlipListResponseCall(@HeaderMap Map<String, String> headers,
                                                                   @Query("user_id") String user_id, @Query("work_id") String work_id);

    /**
     * All four values are sent as query parameters. Any null one is silently omitted, so order_id
     * and type must both be set for the server to receive them.
     */
    @GET("purchase/order_details")
    Call<PurchaseSlipMaterialListResponse> getPurchaseSlipMaterialListResponseCall(@HeaderMap Map<String, String> headers,
                                                                                   @Query("user_id") String user_id, @Query("work_id") String work_id,
                                                                                   @Query("order_id") String order_id, @Query("type") String type);


    /**
     * subcontract_reports and subcontracts/select (getSubcontractsListCall) are different paths
     * decoded into the same SubContractorListResponse. That class must fit the replies of both.
     */
    @GET("labours/subcontract_reports")
    Call<SubContractorListResponse> getSubContractorListResponseCall(@HeaderMap Map<String, String> headers,
                                                                     @Query("user_id") String user_id, @Query("work_id") String work_id);

    /**
     * Same user_id and work_id query shape as the report list, but a separate path and a separate
     * result type.
     */
    @GET("labours/select_subcontracts")
    Call<SubContractorSpnListResponse> getSubContractorSpnListResponseCall(@HeaderMap Map<String, String> headers,
                                                                           @Query("user_id") String user_id, @Query("work_id") String work_id);

    /**
     * Subcontract entries are written through the daily_report create, update and delete paths,
     * not through the subcontracts paths.
     */
    @POST("daily_report/create")
    Call<ErrorResponse> postSubContractCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * Shares SubContractorListResponse with getSubContractorListResponseCall. Parsing changes to
     * that class affect both calls.
     */
    @GET("subcontracts/select")
    Call<SubContractorListResponse> getSubcontractsListCall(@HeaderMap Map<String, String> headers,
                                                            @Query("user_id") String user_id, @Query("work_id") String work_id);

    /**
     * Detail and activity reads both key on contract_id plus user_id and work_id. A null
     * contract_id is dropped from the query.
     */
    @GET("subcontracts/select_details")
    Call<SubContractResponse> getSubcontractDetailsCall(@HeaderMap Map<String, String> headers,
                                                        @Query("user_id") String user_id, @Query("work_id") String work_id,
                                                        @Query("contract_id") String contract_id);

    @GET("subcontracts/select_activities")
    Call<SubContractActivityResponse> getSubcontractActivitiesCall(@HeaderMap Map<String, String> headers,
                                                                  @Query("user_id") String user_id, @Query("work_id") String work_id,
                                                                  @Query("contract_id") String contract_id);

    /**
     * accounts/transaction_create is also reached by postClientPaymentResponseCall,
     * postExpensePaymentResponseCall and postLabourPaymentResponseCall. The server sees the same
     * path from all four, so only the body tells the payments apart.
     */
    @POST("accounts/transaction_create")
    Call<ErrorResponse> postSubContractPayment(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * bills/create_bill is shared with postExpenseResponseCall, so the two differ only in the body
     * each caller builds.
     */
    @POST("bills/create_bill")
    Call<ErrorResponse> postSubContractBill(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * accounts/transaction_update is shared with postEditClientPaymentResponseCall and
     * postEditLabourPaymentResponseCall.
     */
    @POST("accounts/transaction_update")
    Call<ErrorResponse> updateSubContractPayment(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * bills/update_bill is shared with postUpdateExpenseResponseCall.
     */
    @POST("bills/update_bill")
    Call<ErrorResponse> updateSubContractBill(@HeaderMap Map<String, String> headers, @Body String params);


    /**
     * Update and delete for subcontract entries go to daily_report, matching postSubContractCall's
     * create path.
     */
    @POST("daily_report/update")
    Call<ErrorResponse> postUpdateSubcontractEntryCall(@HeaderMap Map<String, String> headers, @Body String params);


    @POST("daily_report/delete")
    Call<ErrorResponse> postDeleteSubcontractEntryCall(@HeaderMap Map<String, String> headers, @Body String params);


    /**
     * Contracts and their activities have separate create paths. Activities can be updated through
     * update_activity, but no contract-update method is declared here.
     */
    @POST("subcontracts/create")
    Call<ErrorResponse> postSubContract(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("subcontracts/create_activity")
    Call<ErrorResponse> postSubContractActivity(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("subcontracts/update_activity")
    Call<ErrorResponse> updateSubContractActivity(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * Labour activities mirror the subcontract activity pair, a create and an update POST, and are
     * read back through getLabourActivitiesCall.
     */
    @POST("labours/create_activity")
    Call<ErrorResponse> postLabourActivity(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("labours/update_activity")
    Call<ErrorResponse> updateLabourActivity(@HeaderMap Map<String, String> headers, @Body String params);

    @GET("labours/select_activities")
    Call<LabourActivityResponse> getLabourActivitiesCall(@HeaderMap Map<String, String> headers,
                                                         @Query("user_id") String user_id, @Query("work_id") String work_id);

    @POST("purchase/update_order")
    Call<ErrorResponse> postUpdateOrder(@HeaderMap Map<String, String> headers, @Body String params);


    /**
     * Both post to wage-slip variants of labours/create_labour_wage. They use separate paths, so
     * the server can treat attendance-based and quick slips differently with the same body style.
     */
    @POST("labours/create_labour_wage_attendance")
    Call<ErrorResponse> postLabourAttendance(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("labours/create_labour_wage_quick")
    Call<ErrorResponse> postQuickSlip(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * Tools are listed per user_id and work_id. A single tool is fetched with the extra tool_id
     * query, which is dropped if null.
     */
    @GET("tools/select")
    Call<ToolsListResponse> getToolsListCall(@HeaderMap Map<String, String> headers,
                                             @Query("user_id") String user_id, @Query("work_id") String work_id);

    @GET("tools/select_details")
    Call<ToolItemResponse> getToolDataCall(@HeaderMap Map<String, String> headers,
                                           @Query("user_id") String user_id, @Query("work_id") String work_id,
                                           @Query("tool_id") String tool_id);

    /**
     * Create, update and delete for tools each take only a body string. Rent, rent return and
     * transfer are separate POST paths.
     */
    @POST("tools/create")
    Call<ErrorResponse> postAddToolsApiCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("tools/update")
    Call<ErrorResponse> postUpdateToolsCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * Rent, return and transfer each record one action per call. Any ordering between a rent and
     * its return is not enforced here.
     */
    @POST("tools/rent_create")
    Call<ErrorResponse> postToolRent(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("tools/rent_return_create")
    Call<ErrorResponse> postReturnRent(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("tools/transfer_create")
    Call<ErrorResponse> postToolTransfer(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("tools/delete")
    Call<ErrorResponse> postDeleteToolsCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * Sends the body to user/firebase_token. Only an ErrorResponse comes back, so a caller learns
     * nothing more than the outcome.
     */
    @POST("user/firebase_token")
    Call<ErrorResponse> postFireBaseTokenResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * The result is decoded into HomeIconsResponse and is read per user_id and work_id like the
     * other reads.
     */
    @GET("projects/dash_icons")
    Call<HomeIconsResponse> getHomeMenuItemCall(@HeaderMap Map<String, String> headers,
                                                @Query("user_id") String user_id, @Query("work_id") String work_id);

    /**
     * Documents are listed per user_id and work_id. No single-document or upload method is
     * declared here.
     */
    @GET("documents/select")
    Call<DocumentsResponse> getDocumentsCall(@HeaderMap Map<String, String> headers,
                                             @Query("user_id") String user_id, @Query("work_id") String work_id);

    /**
     * Notifications are scoped by user_id only.
     */
    @GET("user/notifications")
    Call<NotificationsResponse> getNotificationsResponseCall(@HeaderMap Map<String, String> headers,
                                                             @Query("user_id") String user_id);

    /**
     * Takes headers only, with no user or work filter in the request.
     */
    @GET("clients/select")
    Call<ClientListResponse> getClientListResponseCall(@HeaderMap Map<String, String> headers);

    @GET("accounts/transaction_select/client_payment")
    Call<ClientPaymentListResponse> getClientPaymentListResponseCall(@HeaderMap Map<String, String> headers,
                                                                     @Query("user_id") String user_id, @Query("work_id") String work_id);

    /**
     * The create, delete and update client-payment calls reuse the shared accounts/transaction_*
     * paths that labour, expense and subcontract payments also use.
     */
    @POST("accounts/transaction_create")
    Call<ErrorResponse> postClientPaymentResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * accounts/transaction_delete is shared with deletePayment and
     * postDeleteLabourPaymentResponseCall.
     */
    @POST("accounts/transaction_delete")
    Call<ErrorResponse> postDeleteClientPaymentResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("accounts/transaction_update")
    Call<ErrorResponse> postEditClientPaymentResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * The read uses the bare daily_note path, while writes append create, delete or update.
     */
    @GET("daily_note")
    Call<DailyNoteListResponse> getDailyNoteListResponseCall(@HeaderMap Map<String, String> headers,
                                                             @Query("user_id") String user_id, @Query("work_id") String work_id);

    @POST("daily_note/create")
    Call<ErrorResponse> postDailyNoteResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("daily_note/delete")
    Call<ErrorResponse> postDeleteDailyNoteResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("daily_note/update")
    Call<ErrorResponse> postEditDailyNoteResponseCall(@HeaderMap Map<String, String> headers, @Body String params);


    /**
     * Locations share the user_id plus work_id query shape. getStockListResponseCall then takes a
     * location_id instead of a work_id.
     */
    @GET("stock/locations")
    Call<StockLocationListResponse> getStockLocationListResponseCall(@HeaderMap Map<String, String> headers,
                                                                     @Query("user_id") String user_id, @Query("work_id") String work_id);

    /**
     * Example: user "5", location "2" give stock/current_stock?user_id=5&location_id=2. With a
     * null location_id the query is just user_id=5.
     */
    @GET("stock/current_stock")
    Call<DailyConsumptionListResponse> getStockListResponseCall(@HeaderMap Map<String, String> headers,
                                                                @Query("user_id") String user_id, @Query("location_id") String location_id);

    /**
     * Client project data is requested by user_id alone. The report below adds work_id.
     */
    @GET("projects/projects_client")
    Call<ClientProjectResponse> getClientProjectDataCall(@HeaderMap Map<String, String> headers,
                                                         @Query("user_id") String user_id);

    @GET("projects/projects_profile")
    Call<ClientProjectReportResponse> getClientProjectReportCall(@HeaderMap Map<String, String> headers,
                                                                 @Query("user_id") String user_id, @Query("work_id") String work_id);


    /**
     * Employees and attendance come from different hr paths but decode into the same
     * HrStaffResponse, so that class must accept both replies.
     */
    @GET("hr/select_employees")
    Call<HrStaffResponse> getHrStaffResponseCall(@HeaderMap Map<String, String> headers,
                                                 @Query("user_id") String user_id, @Query("work_id") String work_id);

    @GET("hr/select_attedance")
    Call<HrStaffResponse> getHrAttendanceResponseCall(@HeaderMap Map<String, String> headers,
                                                      @Query("user_id") String user_id, @Query("work_id") String work_id);

    /**
     * Attendance is created with a body string. No update or delete path for it is declared here.
     */
    @POST("hr/create_attendance")
    Call<ErrorResponse> postHrAttendanceCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * The task list is keyed by work_id, but task details are keyed by task_id with no work_id.
     */
    @GET("project_tasks/select_tasks")
    Call<ScheduleTaskListResponse> getScheduleTasks(@HeaderMap Map<String, String> headers, @Query("user_id") String user_id, @Query("work_id") String work_id);

    @GET("project_tasks/select_task_details")
    Call<ScheduleTaskResponse> getScheduleSingleTask(@HeaderMap Map<String, String> headers, @Query("user_id") String user_id, @Query("task_id") String task_id);

    /**
     * Tasks and task activities each have create, update and delete POSTs. Progress has its own
     * update path below.
     */
    @POST("project_tasks/create_task")
    Call<ErrorResponse> postSubTaskCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("project_tasks/update_task")
    Call<ErrorResponse> updateSubTaskCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("project_tasks/delete_task")
    Call<ErrorResponse> deleteSubTaskCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("project_tasks/create_activity")
    Call<ErrorResponse> postTaskActivityCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("project_tasks/update_activity")
    Call<ErrorResponse> updateTaskActivityCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("project_tasks/delete_activity")
    Call<ErrorResponse> deleteTaskActivityCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * Progress goes to its own path, separate from update_task, so changing task fields and
     * changing progress are two distinct requests.
     */
    @POST("project_tasks/update_task_progress")
    Call<ErrorResponse> postTaskProgressCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * An expense bill and its payment are two independent POSTs, one to bills and one to accounts.
     * Nothing here makes them atomic.
     */
    @POST("bills/create_bill")
    Call<ErrorResponse> postExpenseResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("accounts/transaction_create")
    Call<ErrorResponse> postExpensePaymentResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * expense_type fills the {expense_type} segment and is percent-encoded, so a '/' in it becomes
     * %2F rather than a new segment. Example: "fuel", user "7", work "3" give
     * bills/select_bills/expense/fuel?user_id=7&work_id=3. A null expense_type is rejected by
     * Retrofit.
     */
    @GET("bills/select_bills/expense/{expense_type}")
    Call<ExpenseListResponse> getExpenseListResponseCall(@HeaderMap Map<String, String> headers,
                                                         @Path("expense_type") String expense_type,
                                                         @Query("user_id") String user_id, @Query("work_id") String work_id);

    /**
     * bills/delete_bill is also reached by deleteBill.
     */
    @POST("bills/delete_bill")
    Call<ErrorResponse> postDeleteExpenseResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("bills/update_bill")
    Call<ErrorResponse> postUpdateExpenseResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * accounts/transaction_delete is shared with both delete-payment methods above.
     */
    @POST("accounts/transaction_delete")
    Call<ErrorResponse> deletePayment(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("user/create_leave_application")
    Call<ErrorResponse> postLeaveApplication(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * Takes headers only.
     */
    @GET("login/app_update")
    Call<AppUpdateResponse> getAppUpdateResponseCall(@HeaderMap Map<String, String> headers);

    /**
     * The summary is scoped by user_id only.
     */
    @GET("user/transaction_summary")
    Call<TransactionSummaryResponse> getTransactionSummary(@HeaderMap Map<String, String> headers, @Query("user_id") String user_id);

    @POST("bills/delete_bill")
    Call<ErrorResponse> deleteBill(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * The filter is sent as project_id here, not as the work_id used by most other reads.
     */
    @GET("daily_task")
    Call<DailyTaskListResponse> getDailyTaskListResponseCall(@HeaderMap Map<String, String> headers, @Query("user_id") String user_id, @Query("project_id") String project_id);

    /**
     * Task details are keyed by task_id. Status changes and new activities are posted separately
     * below.
     */
    @GET("daily_task/task_details")
    Call<TaskDetailsResponse> getTaskDetailsResponseCall(@HeaderMap Map<String, String> headers, @Query("user_id") String user_id, @Query("task_id") String task_id);

    @POST("daily_task/update_status")
    Call<ErrorResponse> postTaskStatusResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("daily_task/add_activity")
    Call<ErrorResponse> postAddActivityResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * TA records are read by user_id only. Create, delete and update each take just a body string.
     */
    @GET("travel_allowance/select_ta")
    Call<TAResponse> getTADataCall(@HeaderMap Map<String, String> headers, @Query("user_id") String user_id);

    @POST("travel_allowance/create_ta")
    Call<ErrorResponse> postTACall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("travel_allowance/delete_ta")
    Call<ErrorResponse> deleteTACall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("travel_allowance/update_ta")
    Call<ErrorResponse> updateTACall(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * Material categories are fetched per user_id only.
     */
    @GET("purchase/select_material_categories")
    Call<CategoryMaterialResponse> getCategoryMaterialsCall(@HeaderMap Map<String, String> headers, @Query("user_id") String user_id);

    /**
     * Dropdown data is fetched per user_id and work_id.
     */
    @GET("data/select_dropdowns")
    Call<DropDownListResponse> getDropDownListResponseCall(@HeaderMap Map<String, String> headers, @Query("user_id") String user_id, @Query("work_id") String work_id);

    /**
     * This is the only POST decoded into a type other than ErrorResponse. It still requires a
     * header map, though an empty one is accepted.
     */
    @POST("login")
    Call<LogInResponse> postLogInResponseCall(@HeaderMap Map<String, String> headers, @Body String params);
    @POST("purchase/request_approval")
    Call<ErrorResponse> postRequestApproval(@HeaderMap Map<String, String> headers, @Body String params);

    /**
     * Labour payment create, update and delete reuse the shared accounts/transaction_* paths. Only
     * the body distinguishes them from client, expense and subcontract payments.
     */
    @POST("accounts/transaction_create")
    Call<ErrorResponse> postLabourPaymentResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("accounts/transaction_update")
    Call<ErrorResponse> postEditLabourPaymentResponseCall(@HeaderMap Map<String, String> headers, @Body String params);

    @POST("accounts/transaction_delete")
    Call<ErrorResponse> postDeleteLabourPaymentResponseCall(@HeaderMap Map<String, String> headers, @Body String params);
}
