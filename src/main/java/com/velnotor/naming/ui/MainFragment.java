/*
 * Collects a surname, optional characters to include or exclude, a solar or lunar birth date and a
 * two-hour birth period, stores them in the static AppConfig fields, and requests free names from
 * NamingApi. On a successful response the HTTP callback does not touch views itself: it posts
 * numbered messages to the fragment's Handler, which moves the loading dialog text through two
 * one-second stages and then opens UserAnalyzeActivity. A notice text fetched once in onCreate is
 * shown through the same Handler. The birth date is read from a DateSelectDialog that is built
 * lazily, so it must have been opened before a submit succeeds.
 */
package com.velnotor.naming.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotor.naming.R;
import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.response.FreeNamesResponse;
import com.velnotor.naming.result.ResultCode;
import com.velnotor.naming.ui.widgets.DateSelectDialog;
import com.velnotor.naming.ui.widgets.LoadingDialog;
import com.velnotor.naming.ui.widgets.NoticeDialog;
import com.velnotor.naming.util.AnalyticsEvents;
import com.velnotor.naming.util.AppConfig;
import com.velnotor.naming.util.DeviceUtils;
import com.velnotor.naming.util.SurnameDictionary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 起名首页
 */
public class MainFragment extends Fragment
        implements View.OnClickListener, DateSelectDialog.DateSelectListener {
    private TextView solarButton;
    private TextView lunarButton;
    private EditText nameEdit;
    private EditText dateEdit;
    private EditText needUseEdit;
    private EditText notUseEdit;
    private TextView submitButton;
    /**
     * Starts true, so the solar button is highlighted on first layout, and a submit that never
     * touches the toggle sends type "1".
     */
    private boolean isSolar = true;
    /**
     * Set in onCreateView and used for toasts and for starting the next screen, including from
     * Handler messages that arrive later.
     */
    private Activity activity;
    private Spinner hourSpinner;
    private LoadingDialog loadingDialog;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; network callbacks post here to reach that thread. Message 0 carries notice
     * text in obj. Messages 1, 2 and 3 form a chain in which each schedules the next, so the next
     * screen opens about two seconds after message 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String msgText = (String)msg.obj;
                    showResult(msgText);
                    break;
                case 1:
                    handler.sendEmptyMessageDelayed(2, 1000);
                    if (loadingDialog != null) {
                        loadingDialog.setMessage("正在根据您的出生年月，计算八字喜用神...");
                    }
                    break;
                case 2:
                    if (loadingDialog != null) {
                        loadingDialog.setMessage("八字喜用神计算完成，正在根据八字喜用神起名...");
                    }
                    handler.sendEmptyMessageDelayed(3, 1000);
                    break;
                case 3:
                    dismissLoading();
                    // Only the wording differs by device maker; both branches then open the
                    // analysis screen.
                    if (DeviceUtils.isHuawei(activity)) {
                        Toast.makeText(activity, "根据您的出生年月, 计算了喜用神，并为您推荐了吉名。", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "根据您的出生年月, 计算了八字喜用神，并为您推荐了吉名。", Toast.LENGTH_LONG).show();
                    }
                    Intent intent = new Intent(activity, UserAnalyzeActivity.class);
                    activity.startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Indexed by spinner position: entry i is an even hour inside the i-th period listed in
     * initHourSpinner, so the two lists must keep the same order and the same length of 12.
     */
    private String[] hourValues = {"00", "02", "04", "06", "08", "10", "12", "14", "16", "18", "20", "22"};
    private View rootView;
    private DateSelectDialog calendarDialog;
    /**
     * Stays true until the calendar dialog has been shown once after it was built;
     * showCalendarDialog uses it to skip the selection reset on that first show.
     */
    private boolean firstShow = true;
    private NoticeDialog resultDialog;
    /**
     * Holds the raw body of the latest free-names response. Because it is public and static, it
     * outlives this fragment, and each submit overwrites it.
     */
    public static String lastResponse;

    /**
     * Builds the dialog once and reuses it, resetting the text to the first stage each time, so a
     * repeated submit starts from the same message the Handler chain follows.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this.getContext());
        }
        loadingDialog.show();
        if (loadingDialog != null) {
            loadingDialog.setMessage("正在根据您的出生年月，计算八字喜用神...");
        }
    }

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Exactly one of the two buttons gets the selected background, chosen by isSolar; it is called
     * after each toggle and once after the views are inflated.
     */
    private void updateCalendarButtons() {
        if (isSolar) {
            solarButton.setBackgroundResource(R.mipmap.calendar_selected_bg);
            lunarButton.setBackgroundResource(R.mipmap.calendar_not_selected_bg);
        } else {
            solarButton.setBackgroundResource(R.mipmap.calendar_not_selected_bg);
            lunarButton.setBackgroundResource(R.mipmap.calendar_selected_bg);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the empty listener interface; attaching to any other context
        // throws a RuntimeException at once.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_et_date: {
                showCalendarDialog();
                break;
            }
            case R.id.reg_type_lunar: {
                isSolar = false;
                updateCalendarButtons();
                break;
            }
            case R.id.reg_type_solar: {
                isSolar = true;
                updateCalendarButtons();
                break;
            }
            // Validation stops at the first failure and shows a toast: first an empty surname,
            // then a name SurnameDictionary rejects (also reported to analytics), then a missing
            // birth date.
            case R.id.btn_start_bazi: {
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(activity,R.string.please_input_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!SurnameDictionary.isSurname(name)){
                    AnalyticsEvents.reportNoFamilyName(name, false);
                    Toast.makeText(activity, R.string.maybe_not_family_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The characters to use and not to use may be empty. Only the surname is checked.
                String needUse = needUseEdit.getText().toString().trim();
                String notUse = notUseEdit.getText().toString().trim();
                // Lunar is the default pair and solar overrides it, so type ends as "1" for solar
                // or "2" for lunar; this code is what the request sends.
                String calendarStr = getString(R.string.reg_calendar_lunar);
                String type = "2";
                if (isSolar) {
                    calendarStr = getString(R.string.reg_calendar_solar);
                    type = "1";
                }
                // These AppConfig writes happen before the date checks below, so an early return
                // for a missing date still leaves the name and character choices stored.
                AppConfig.gender = calendarStr;
                AppConfig.calendarType = type;
                AppConfig.familyName = name;
                AppConfig.notUse = notUse;
                AppConfig.needUse = needUse;
                AnalyticsEvents.reportHomepageConfirmClick();
                // A null dialog means the date picker was never opened, so there is no date to
                // read.
                if (calendarDialog == null) {
                    Toast.makeText(activity,R.string.please_input_birthdate, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Dates are read again from the dialog here instead of relying on onDateSelected,
                // so the submitted values follow the dialog's current state.
                AppConfig.bornDate = this.calendarDialog.getSolarDate();
                AppConfig.bornDateNongli = this.calendarDialog.getLunarDate();
                if (TextUtils.isEmpty(AppConfig.bornDate)) {
                    Toast.makeText(activity,R.string.please_input_birthdate, Toast.LENGTH_SHORT).show();
                    return;
                }
                String hour = "00";
                // getSelectedItemPosition returns a negative value when nothing is selected, and
                // the range check then keeps "00". Example: position 3 (05:00-06:59) maps to "06",
                // which gives bornTime "06:00:00".
                int index = this.hourSpinner.getSelectedItemPosition();
                if (index >= 0 && index < hourValues.length) {
                    hour = hourValues[index];
                }
                AppConfig.bornTime = hour + ":00:00";
                showLoading();
                // The loading dialog is shown before the request so it covers both outcomes; a
                // failure closes it directly, while a success leaves it open until Handler message
                // 3 closes it.
                NamingApi.fetchNameByFree(name, needUse, notUse, type, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissLoading();
                        NamingLog.log("getFreeNames onFailure " + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Queued before the body is read, so the loading steps start 100 ms later
                        // and the next screen opens after them however parsing ends.
                        handler.sendEmptyMessageDelayed(1, 100);
                        // The body is read once, and lastResponse is set before parsing, so it
                        // holds the text even if parsing throws.
                        String res = response.body().string();
                        lastResponse = res;
                        FreeNamesResponse freeNamesResponse = new FreeNamesResponse(res);
                        freeNamesResponse.parseList();
                        NamingLog.log("getFreeNames res= " + res);
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }

        // Runs once each time the fragment is created; a failure or an empty body is ignored, so
        // no notice appears.
        NamingApi.fetchMessage(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                if (TextUtils.isEmpty(res)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int code = jsonObject.optInt("code");
                    // Only the success code continues; optInt returns 0 when the field is missing
                    // or not numeric.
                    if (!ResultCode.SUCCESS.getCode().equals(code)) {
                        return;
                    }
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        String content = data.optString("content");
                        if (!TextUtils.isEmpty(content)) {
                            // Sent as message 0 because this callback runs off the Handler's
                            // thread, and the dialog is shown on that thread.
                            Message msg = handler.obtainMessage(0);
                            msg.obj = content;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        activity = getActivity();
        // initViews needs rootView assigned first, since every lookup goes through it;
        // updateCalendarButtons then needs the buttons that initViews found.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        initViews();
        updateCalendarButtons();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * Lists the twelve two-hour periods starting at 23:00; position 0 is preselected, which maps
     * to hour "00" in hourValues.
     */
    private void initHourSpinner() {
        hourSpinner = (Spinner) rootView.findViewById(R.id.spinner_time);
        List<String> spinners = new ArrayList<>();
        spinners.add("23:00-00:59 子时");
        spinners.add("01:00-02:59 丑时");
        spinners.add("03:00-04:59 寅时");
        spinners.add("05:00-06:59 卯时");
        spinners.add("07:00-08:59 辰时");
        spinners.add("09:00-10:59 巳时");
        spinners.add("11:00-12:59 午时");
        spinners.add("13:00-14:59 未时");
        spinners.add("15:00-16:59 申时");
        spinners.add("17:00-18:59 酉时");
        spinners.add("19:00-20:59 戌时");
        spinners.add("21:00-22:59 亥时");
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, spinners);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hourSpinner.setAdapter(spinnerAdapter);
        hourSpinner.setSelection(0);
    }

    private void initViews() {
        submitButton = (TextView) rootView.findViewById(R.id.btn_start_bazi);
        submitButton.setOnClickListener(this);
        solarButton = (TextView) rootView.findViewById(R.id.reg_type_solar);
        solarButton.setOnClickListener(this);
        lunarButton = (TextView) rootView.findViewById(R.id.reg_type_lunar);
        lunarButton.setOnClickListener(this);
        nameEdit = (EditText) rootView.findViewById(R.id.main_et_lastname);
        dateEdit = (EditText) rootView.findViewById(R.id.main_et_date);
        // TYPE_NULL keeps the soft keyboard from opening, so the field is filled only through the
        // calendar dialog that a click opens.
        dateEdit.setInputType(EditorInfo.TYPE_NULL);
        dateEdit.setOnClickListener(this);
        // These two fields supply the characters to include and to exclude; both may be left
        // empty.
        needUseEdit = (EditText) rootView.findViewById(R.id.main_et_middlename);
        notUseEdit = (EditText) rootView.findViewById(R.id.main_et_aftername);
        initHourSpinner();
    }

    /**
     * Tapping the date field toggles the dialog: it is dismissed if already showing, and otherwise
     * shown with refreshed dates.
     */
    private void showCalendarDialog() {
        if (calendarDialog == null) {
            calendarDialog = new DateSelectDialog(getContext());
            this.calendarDialog.setDateSelectListener(this);
            firstShow = true;
        }
        if (calendarDialog.isShowing()) {
            calendarDialog.dismiss();
        } else {
            calendarDialog.setCancelable(true);
            calendarDialog.setCanceledOnTouchOutside(true);
            calendarDialog.show();
            calendarDialog.refreshDate();

            // Skipped on the first show after the dialog is built and applied on every later show.
            if (!firstShow) {
                calendarDialog.setSelection(0, calendarDialog.getDefaultSelection());
            }

            firstShow = false;
        }
    }

    /**
     * Does nothing when no loading dialog was built or it is already closed, so both the failure
     * path and message 3 can call it.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Both dates are stored either way; showNongli only picks the label prefix and which date the
     * field shows.
     */
    @Override
    public void onDateSelected(String dateSolar, String dateNongli, boolean showNongli) {
        AppConfig.bornDateNongli = dateNongli;
        AppConfig.bornDate = dateSolar;
        if (showNongli) {
            dateEdit.setText("农历:" + dateNongli);
        } else {
            dateEdit.setText("阳历:" + dateSolar);
        }
    }

    /**
     * The text is passed in only when the dialog is first built; later calls show that same dialog
     * again and ignore their argument.
     */
    private void showResult(String result) {
        if (resultDialog == null) {
            resultDialog = new NoticeDialog(getActivity(), result);
        }
        resultDialog.show();
    }
}
