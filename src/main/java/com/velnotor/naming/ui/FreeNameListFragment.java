/*
 * Shows a list of candidate names in a RecyclerView. The source is a cached response string:
 * MainFragment.lastResponse by default, or AppConfig.orderResponse when the "is_order" argument is
 * true. FreeNamesResponse parses it into models. onCreateView loads the data before building the
 * views. Tapping a row opens NameDetailActivity with the item's Category id and formatted
 * position. refreshList re-reads the order response and rebuilds the adapter. A goods list request
 * also runs on load, and its body is forwarded to the Handler.
 */
package com.velnotor.naming.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotor.naming.R;
import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.model.Category;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.NameInfo;
import com.velnotor.naming.response.FreeNamesResponse;
import com.velnotor.naming.ui.adapter.CharacterAdapter;
import com.velnotor.naming.ui.widgets.LoadingDialog;
import com.velnotor.naming.util.AnalyticsEvents;
import com.velnotor.naming.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FreeNameListFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private TextView analyzeButton;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CharacterAdapter adapter;

    private boolean isOrder = false;
    /**
     * handler is read only when a response arrives, after field initialization has finished, so
     * referring to a field declared later is not a problem here.
     */
    private okhttp3.Callback listCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            NamingLog.log("goods list exception=" + e.toString());
        }
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String res = response.body().string();
            NamingLog.log( "goods list res=" + res);
            Message msg = handler.obtainMessage(0);
            msg.obj = res;
            handler.sendMessage(msg);
        }
    };
    /**
     * Starts as an empty list, and loadList or refreshList may replace it with the list parsed
     * from a cached response.
     */
    private List<Model> nameItems= new ArrayList<>();
    private List<String> details = new ArrayList<>();
    /**
     * Set in onCreateView; the Handler and click listeners use it for toasts and intents, so they
     * assume the view has already been created.
     */
    private  Activity activity;


    /**
     * Created during field initialization, so it binds to the looper of the thread that constructs
     * the fragment. Message 2 carries a response string to parse, and message 3 signals an API
     * error.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    dismissLoading();
                    String res = (String) msg.obj;
                    FreeNamesResponse response = new FreeNamesResponse(res);
                    List<Model> nameInfos = response.parseList();
                    if (nameInfos.size() > 0) {
                        // When the first item is a NameInfo, only its message is toasted and the list
                        // is left untouched.
                        if (nameInfos.get(0) instanceof NameInfo) {
                            Toast.makeText(activity, ((NameInfo)(nameInfos.get(0))).getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (adapter != null) {
                            // The size is captured before clearing because the removal notice
                            // needs the old count; for example, with 5 old items and 3 new ones
                            // this reports removed (0,5) and then inserted (0,3).
                            int size = nameItems.size();
                            nameItems.clear();
                            adapter.notifyItemRangeRemoved(0, size);

                            nameItems.addAll(nameInfos);
                            adapter.notifyItemRangeInserted(0, nameInfos.size());
                        } else {
                            nameItems.addAll(nameInfos);
                            adapter = new CharacterAdapter(nameItems);
                            adapter.setOnItemClickListener(new CharacterAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    Intent intent = new Intent(activity, NameDetailActivity.class);
                                    // The item's Category id is passed as the name id, and
                                    // formatIndex(position) as the index.
                                    intent.putExtra("key_name_id", ((Category)nameItems.get(position)).getId());
                                    intent.putExtra("key_name_index", CharacterAdapter.formatIndex(position));
                                    startActivity(intent);
                                }
                            });
                            recyclerView.setAdapter(adapter);
                        }
                    }
                    break;
                case 3:
                    dismissLoading();
                    Toast.makeText(activity, R.string.error_api_toast, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    private LoadingDialog loadingDialog;
    private String listSource;

    public FreeNameListFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_free_name_analyze:
                // The cast assumes the fragment is hosted by UserAnalyzeActivity; selectTab(2)
                // switches that activity to its tab at index 2.
                UserAnalyzeActivity activity = (UserAnalyzeActivity) getActivity();
                activity.selectTab(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // loadList must run before initViews because initViews builds the adapter from the
        // nameItems that loadList fills.
        rootView = inflater.inflate(R.layout.fragment_free_name_list, container, false);
        activity = getActivity();

        loadList();
        initViews();
       return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            isOrder = args.getBoolean("is_order");
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reports a page-show analytics event each time the fragment becomes visible to the
            // user, for example when paged into a ViewPager.
            AnalyticsEvents.reportFreeNamePageShow();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void loadList() {
        if (!isOrder) {
            listSource = MainFragment.lastResponse;
        } else {
            listSource = AppConfig.orderResponse;
        }
        // With an empty source, nameItems keeps its previous contents, which is the initial empty
        // list on first load; no adapter is then created.
        if (!TextUtils.isEmpty(listSource)) {
            FreeNamesResponse response = new FreeNamesResponse(listSource);
            nameItems = response.parseList();
        }
        // The goods request is started independently of the cached list, and its result arrives
        // through listCallback.
        NamingApi.fetchGoodsList(listCallback);
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView that adapter content changes do not change its own
        // dimensions, so it skips a full relayout on updates.
        recyclerView.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.list_view_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        if (nameItems != null && nameItems.size() != 0) {
            // A NameInfo in first position marks a message-only result: its text is toasted and no
            // adapter is attached.
            if (nameItems.get(0) instanceof NameInfo) {
                Toast.makeText(getActivity(),  ((NameInfo)(nameItems.get(0))).getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                adapter = new CharacterAdapter(nameItems);
                adapter.setOnItemClickListener(new CharacterAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(activity, NameDetailActivity.class);
                        intent.putExtra("key_name_id", ((Category)nameItems.get(position)).getId());
                        intent.putExtra("key_name_index", CharacterAdapter.formatIndex(position));
                        startActivity(intent);
                    }
                });
                recyclerView.setAdapter(adapter);
            }
        }
        analyzeButton = (TextView) rootView.findViewById(R.id.tv_free_name_analyze);
        analyzeButton.setOnClickListener(this);
        // The analyze button is shown whether or not a list was displayed.
        analyzeButton.setVisibility(View.VISIBLE);
    }

    public void refreshList() {
        // Always reads the order response, regardless of isOrder, and replaces any existing
        // adapter with a new one over the freshly parsed list.
        listSource = AppConfig.orderResponse;
        if (!TextUtils.isEmpty(listSource)) {
            FreeNamesResponse response = new FreeNamesResponse(listSource);
            nameItems = response.parseList();
        }

        if (nameItems != null && nameItems.size() != 0) {
            if (nameItems.get(0) instanceof NameInfo) {
                Toast.makeText(getActivity(),  ((NameInfo)(nameItems.get(0))).getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                adapter = new CharacterAdapter(nameItems);
                adapter.setOnItemClickListener(new CharacterAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(activity, NameDetailActivity.class);
                        intent.putExtra("key_name_id", ((Category)nameItems.get(position)).getId());
                        intent.putExtra("key_name_index", CharacterAdapter.formatIndex(position));
                        startActivity(intent);
                    }
                });
                recyclerView.setAdapter(adapter);
            }
        }
    }
}
