/*
 * Screen that requests the goods list when created and sets up a vertical RecyclerView. The OkHttp
 * callback passes the raw response body to the Handler as message 0. The Handler parses it with
 * GoodsListResponse and stores the resulting models in goodsList. The request is sent before the
 * RecyclerView is configured, and its result is applied later through the Handler's message queue.
 */
package com.velnotor.naming.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.velnotor.naming.R;
import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.response.GoodsListResponse;
import com.velnotor.naming.response.ListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GoodsActivity extends AppCompatActivity {

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private List<Model> goodsList = new ArrayList<>();
    /**
     * handler is dereferenced only when the response arrives, after construction, even though it
     * is declared below.
     */
    private okhttp3.Callback responseCallback = new Callback() {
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
     * Built during field initialization, so messages are processed on the looper of the thread
     * that constructs the activity.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String res = (String) msg.obj;
                    ListResponse response = new GoodsListResponse(res);
                    // The parsed list replaces goodsList outright instead of being merged into it.
                    goodsList = response.parseList();
                    break;
            }
        }
    };

    public GoodsActivity() {
        super();

    }



    private void initRecyclerView() {
        recyclerView = (RecyclerView)findViewById(R.id.rv_goods);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Declares that content changes will not resize the RecyclerView, which lets it avoid
        // relayout when items change.
        recyclerView.setHasFixedSize(true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);

        NamingApi.fetchGoodsList(responseCallback);
        initRecyclerView();
    }

}
