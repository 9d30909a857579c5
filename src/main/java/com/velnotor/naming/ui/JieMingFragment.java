/*
 * Collects a surname, given name, gender, birthday and birth hour, checks them, stores them in the
 * static BirthDateInfo and sends the name for analysis through NamingApi.analyzeName. The birthday
 * comes from a DateSelectDialog built on the first tap of the date field, which reports back
 * through onDateSelected. The hour comes from a spinner whose positions index hourValues. The
 * request Callback parses the reply and posts the result to handler, which closes the loading
 * dialog and then either opens JieMingDetailActivity with the Profile or shows a toast. The
 * hosting context must implement FragmentInteractionListener, or onAttach throws.
 */
package com.velnotor.naming.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotor.naming.R;
import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.NameInfo;
import com.velnotor.naming.model.Profile;
import com.velnotor.naming.response.NameDetailResponse;
import com.velnotor.naming.ui.widgets.DateSelectDialog;
import com.velnotor.naming.ui.widgets.LoadingDialog;
import com.velnotor.naming.util.AnalyticsEvents;
import com.velnotor.naming.util.BirthDateInfo;
import com.velnotor.naming.util.SurnameDictionary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 解名的界面，输入姓名，性别，生日，时间等信息
 */
public class JieMingFragment extends Fragment implements View.OnClickListener, DateSelectDialog.DateSelectListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private View rootView;
    private TextView submitButton;   // 提交按钮
    private EditText nameInput, givenNameInput, dateInput; // 名字和生日输入
    private Spinner hourSpinner;
    /**
     * Birth hour sent for each spinner position, in the same order as the labels built in
     * initHourSpinner: position 0 (23:00-00:59) sends "00", position 1 (01:00-02:59) sends "02",
     * and so on up to position 11 sending "22". Both lists must keep the same length and order.
     */
    private String[] hourValues = {"00", "02", "04", "06", "08", "10", "12", "14", "16", "18", "20", "22"};

    private TextView maleButton, femaleButton;  // 性别button
    /**
     * Selected gender: it starts as male, the gender buttons in onClick flip it, and both
     * updateGenderButtons and the submit step read it.
     */
    private boolean isMale = true;

    /**
     * Cached in onCreate and used as the context for toasts and for the detail Intent, including
     * inside handler.
     */
    private Activity activity;

    /**
     * Marker interface with no methods; onAttach refuses any host context that does not implement
     * it.
     */
    public interface FragmentInteractionListener {
    }

    /**
     * Created on the first tap of the birthday field; until then a submit stops with the
     * empty-birthday toast.
     */
    private DateSelectDialog dateDialog;

    /**
     * Created on first use and reused by every later request.
     */
    private LoadingDialog loadingDialog;

    /**
     * Toggles the picker: a tap while it shows closes it. Each open calls refreshDate() after show().
     * On every open except the first after creation, column 0's scroll position is set again from
     * getDefaultSelection().
     */
    private void showDatePicker() {
        if (dateDialog == null) {
            dateDialog = new DateSelectDialog(getContext());
            dateDialog.setDateSelectListener(this);
            firstShow = true;
        }

        if (dateDialog.isShowing()) {
            dateDialog.dismiss();
        } else {
            dateDialog.setCancelable(true);
            dateDialog.setCanceledOnTouchOutside(true);
            dateDialog.show();
            dateDialog.refreshDate();
            if (!firstShow) {
                dateDialog.setSelection(0, dateDialog.getDefaultSelection());
            }
            firstShow = false;
        }
    }

    /**
     * Creates the dialog once, shows it, then sets the analysis message, so each submit reuses the
     * same instance.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
        if (loadingDialog != null) {
            loadingDialog.setMessage("正在根据您的出生年月，解析您的姓名五行八字喜用神...");
        }
    }

    /**
     * Marks the selected gender button black and the other white, following isMale.
     */
    private void updateGenderButtons() {
        if (isMale) {
            maleButton.setBackgroundResource(R.mipmap.common_black_button);
            femaleButton.setBackgroundResource(R.mipmap.common_white_button);
        } else {
            maleButton.setBackgroundResource(R.mipmap.common_white_button);
            femaleButton.setBackgroundResource(R.mipmap.common_black_button);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here stops the attach of a host that does not implement
        // FragmentInteractionListener.
        if (context instanceof FragmentInteractionListener) {
            FragmentInteractionListener mListener = (FragmentInteractionListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in order and stop at the first failure with a toast: non-empty name, a
            // name SurnameDictionary accepts, non-empty given name, then a chosen birthday.
            case R.id.tv_start_naming: {
                String nameText = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(nameText)) {
                    Toast.makeText(activity, R.string.name_dont_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!SurnameDictionary.isSurname(nameText)) {
                    AnalyticsEvents.reportNoFamilyName(nameText, true);
                    Toast.makeText(activity, R.string.name_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                String givenName = givenNameInput.getText().toString().trim();
                if (TextUtils.isEmpty(givenName)) {
                    Toast.makeText(activity, R.string.birth_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // BirthDateInfo is shared static state. These fields are written before the
                // birthday checks, so a later early return still leaves the new surname, given
                // name and gender in it.
                BirthDateInfo.name = nameText;
                BirthDateInfo.givenName = givenName;
                // Gender code "2" and the female label are the defaults; both switch to "1" and
                // the male label only when isMale is true.
                String sex = getString(R.string.female);
                BirthDateInfo.genderCode = "2";
                if (isMale) {
                    sex = getString(R.string.male);
                    BirthDateInfo.genderCode = "1";
                }
                BirthDateInfo.genderLabel = sex;
                // A null dialog means the birthday field was never tapped, so no date can exist.
                if (dateDialog == null) {
                    Toast.makeText(activity, R.string.birthday_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dates are read again from the dialog at submit time, so an empty solar date
                // here stops the submit even if onDateSelected ran earlier.
                BirthDateInfo.solarDate = dateDialog.getSolarDate();
                BirthDateInfo.lunarDate = dateDialog.getLunarDate();
                if (TextUtils.isEmpty(BirthDateInfo.solarDate)) {
                    Toast.makeText(activity, R.string.birthday_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // 出生时间
                String birthHour = "00";
                // An unselected spinner reports position -1, which fails the range check and keeps
                // "00". Example: position 3 (05:00-06:59) gives "06", stored as "06:00:00".
                int position = hourSpinner.getSelectedItemPosition();
                if (position >= 0 && position < hourValues.length) {
                    birthHour = hourValues[position];
                }
                BirthDateInfo.birthHour = birthHour + ":00:00";

                // The loading dialog stays up until handler or onFailure closes it.
                showLoadingDialog();

                AnalyticsEvents.reportJiemingStart();

                // 解析姓名
                NamingApi.analyzeName(BirthDateInfo.name, BirthDateInfo.givenName, BirthDateInfo.genderCode, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // body().string() reads the whole reply into memory and can be called only
                        // once per response.
                        String resp = response.body().string();
                        NamingLog.log("res = " + resp);
                        Model model = new NameDetailResponse(resp).parseResponse();
                        // A NameInfo result means the name could not be analysed; any other result
                        // is taken as a Profile. Both go to handler, with a 100 ms delay for the
                        // failure case and 500 ms for success.
                        if (model instanceof NameInfo) {
                            // 解名失败
                            Message message = handler.obtainMessage(NAME_DETAIL_TYPE_FAILED);
                            message.obj = model;
                            handler.sendMessageDelayed(message, 100);
                        } else {
                            Profile profile = (Profile) model;
                            Message message = handler.obtainMessage(NAME_DETAIL_TYPE);
                            message.obj = profile;
                            handler.sendMessageDelayed(message, 500);
                        }
                    }
                });
            }
            break;

            case R.id.tv_gregorian: {
                isMale = false;
                updateGenderButtons();
            }
            break;

            case R.id.tv_lunar: {
                isMale = true;
                updateGenderButtons();
            }
            break;

            case R.id.birth_input: {
                showDatePicker();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String param1 = getArguments().getString(ARG_PARAM1);
            String param2 = getArguments().getString(ARG_PARAM2);
        }
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_jie_ming, container, false);
        initViews();
        updateGenderButtons();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so every result path
     * can call it.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Message codes for handler: a parsed Profile, or a result that could not be analysed.
     */
    private static final int NAME_DETAIL_TYPE = 0;  // 起名结果返回
    private static final int NAME_DETAIL_TYPE_FAILED = 1;  // 起名结果无法识别

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * constructed the fragment; the request callback posts here to show toasts and start the
     * detail screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NAME_DETAIL_TYPE: {
                    // The dialog is closed even when the fragment is no longer added.
                    dismissLoadingDialog();
                    // A result that arrives after the fragment has left opens nothing.
                    if (!isAdded()) {
                        break;
                    }
                    Profile profile = (Profile) msg.obj;
                    // The Profile travels to JieMingDetailActivity under the extra key
                    // "name_info".
                    Intent intent = new Intent(activity, JieMingDetailActivity.class);
                    intent.putExtra("name_info", profile);
                    startActivity(intent);
                }
                break;

                case NAME_DETAIL_TYPE_FAILED: {
                    dismissLoadingDialog();
                    Object obj = msg.obj;
                    // Only a NameInfo carries the message to report.
                    if (obj instanceof NameInfo) {
                        NameInfo info = (NameInfo) obj;
                        AnalyticsEvents.reportJiemingWithoutCharacter(info.getMessage());
                        Toast.makeText(activity, "您的名字太牛了，我们暂时还没有能力为您解析，敬请期待新版本！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "您的名字太牛了，我们暂时还没有能力为您解析，敬请期待新版本哦！", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            }
        }
    };

    /**
     * Twelve two-hour labels starting at 23:00; their order must match hourValues, which maps each
     * position to the hour sent. The selection starts at position 0.
     */
    private void initHourSpinner() {
        hourSpinner = (Spinner) rootView.findViewById(R.id.hour_spinner);
        List<String> items = new ArrayList<>();
        items.add("23:00-00:59 子时");
        items.add("01:00-02:59 丑时");
        items.add("03:00-04:59 寅时");
        items.add("05:00-06:59 卯时");
        items.add("07:00-08:59 辰时");
        items.add("09:00-10:59 巳时");
        items.add("11:00-12:59 午时");
        items.add("13:00-14:59 未时");
        items.add("15:00-16:59 申时");
        items.add("17:00-18:59 酉时");
        items.add("19:00-20:59 戌时");
        items.add("21:00-22:59 亥时");

        // 建立Adapter并且绑定数据源
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, items);

        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 绑定Adapter
        hourSpinner.setAdapter(adapter);
        hourSpinner.setSelection(0);
    }

    private void initViews() {
        submitButton = (TextView) rootView.findViewById(R.id.tv_start_naming);
        submitButton.setOnClickListener(this);
        nameInput = (EditText) rootView.findViewById(R.id.name_input);
        givenNameInput = (EditText) rootView.findViewById(R.id.birth_place_input);

        // tv_lunar is the male button and tv_gregorian the female one; see isMale.
        maleButton = (TextView) rootView.findViewById(R.id.tv_lunar);
        maleButton.setOnClickListener(this);
        femaleButton = (TextView) rootView.findViewById(R.id.tv_gregorian);
        femaleButton.setOnClickListener(this);

        dateInput = (EditText) rootView.findViewById(R.id.birth_input);
        // TYPE_NULL keeps the soft keyboard from opening, so a tap only reaches onClick, which
        // opens the date picker.
        dateInput.setInputType(InputType.TYPE_NULL);
        dateInput.setOnClickListener(this);
        initHourSpinner();
    }

    /**
     * Set to true whenever a new dialog is built and to false after each show; showDatePicker
     * skips resetting column 0 only on that first show.
     */
    private boolean firstShow = true;

    /**
     * Called by DateSelectDialog with both calendar forms. Both are stored in BirthDateInfo, and
     * the field shows the form the user picked, prefixed 农历 for lunar or 阳历 for solar.
     */
    @Override
    public void onDateSelected(String solarDate, String lunarDate, boolean isLunar) {
        BirthDateInfo.lunarDate = lunarDate;
        BirthDateInfo.solarDate = solarDate;
        if (isLunar) {
            dateInput.setText("农历:" + lunarDate);
        } else {
            dateInput.setText("阳历:" + solarDate);
        }
    }
}
