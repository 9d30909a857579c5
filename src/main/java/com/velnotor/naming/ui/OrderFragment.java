/*
 * Shows the logged-in user's orders, or an empty layout with a login button when there is no
 * session. onCreateView calls refreshState, which stores the context and, if logged in, starts an
 * async order fetch whose OkHttp callback forwards the raw body to messageHandler. The handler
 * parses it and builds a DetailAdapter whose item clicks copy the order's birth data into
 * AppConfig before opening UserAnalyzeActivity. NamingStatus events from EventBus clear the list
 * on failure and reload it on success or pending.
 */
package com.velnotor.naming.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotor.naming.R;
import com.velnotor.naming.api.NamingApi;
import com.velnotor.naming.api.UserSession;
import com.velnotor.naming.log.NamingLog;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.NameInfo;
import com.velnotor.naming.model.UserInfo;
import com.velnotor.naming.response.ListResponse;
import com.velnotor.naming.response.OrdersResponse;
import com.velnotor.naming.status.FailureStatus;
import com.velnotor.naming.status.NamingStatus;
import com.velnotor.naming.status.PendingStatus;
import com.velnotor.naming.status.SuccessStatus;
import com.velnotor.naming.ui.adapter.DetailAdapter;
import com.velnotor.naming.ui.widgets.LoadingDialog;
import com.velnotor.naming.util.AppConfig;
import com.velnotor.naming.wxapi.WXApiHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderFragment extends Fragment {

	private Context context;
	private View rootView;
	private RecyclerView recyclerView;
	private List<Model> orderList;
	private DetailAdapter orderAdapter;
	private LinearLayoutManager layoutManager;
	private RelativeLayout emptyLayout;
	private TextView loginButton;
	private LoadingDialog loadingDialog;
	/**
	 * The list starts empty, not null, so a FailureStatus event arriving before the first load has
	 * a list to check.
	 */
	public OrderFragment() {
		orderList = new ArrayList<>();
	}

	public interface OnFragmentInteractionListener {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement the empty OnFragmentInteractionListener interface;
		// otherwise attaching throws at once.
		if (!(context instanceof OnFragmentInteractionListener)) {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			getArguments().getString("param1");
			getArguments().getString("param2");
		}
		// Registration here is paired with unregister in onDestroy, so events reach this fragment
		// from creation to destruction, even while it has no view.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_order, container, false);
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty_layout);
		loginButton = (TextView) rootView.findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXApiHelper.login(context);
			}
		});
		// refreshState must run first because it assigns context, which initRecyclerView passes to
		// the layout manager and divider; the fetch it starts answers later through the handler,
		// after recyclerView has been set.
		refreshState();
		initRecyclerView();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(NamingStatus state) {
		if (state instanceof FailureStatus) {
			if (emptyLayout != null) {
				emptyLayout.setVisibility(View.VISIBLE);
			}
			if (loginButton != null) {
				loginButton.setVisibility(View.VISIBLE);
			}
			if (orderList != null && orderList.size() > 0) {
				// The count is taken before clearing so the adapter is told how many rows
				// disappeared; for example, 4 orders lead to notifyItemRangeRemoved(0, 4).
				int itemCount = orderList.size();
				orderList.clear();
				if (orderAdapter != null) {
					orderAdapter.notifyItemRangeRemoved(0, itemCount);
				}
				NamingLog.log("received LogoutEvent  notifyItemMoved");
			}
			NamingLog.log("received LogoutEvent");
		} else if (state instanceof SuccessStatus) {
			// A SuccessStatus re-runs refreshState, which fetches orders again if the session is
			// now logged in, and then hides the empty layout and login button.
			refreshState();
			if (emptyLayout != null) {
				emptyLayout.setVisibility(View.GONE);
			}
			if (loginButton != null) {
				loginButton.setVisibility(View.GONE);
			}
		} else if (state instanceof PendingStatus) {
			refreshState();
		}
	}

	/**
	 * Built on the thread that creates the fragment, so the parse and view updates below never run
	 * on OkHttp's callback thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ON_ORDERS_LIST:
				hideLoading();
				String res = (String) msg.obj;
				ListResponse response = new OrdersResponse(res);
				// orderList now points to a new list, and the adapter built below is given that
				// list; an earlier adapter is simply replaced.
				orderList = response.parseList();
				if (orderList != null && orderList.size()>0) {
					// As in NameListActivity, a leading NameInfo holds a server message, so the
					// empty layout stays visible and the message is shown as a toast.
					if (orderList.get(0) instanceof NameInfo) {
						emptyLayout.setVisibility(View.VISIBLE);
						Toast.makeText(context, ((NameInfo) orderList.get(0)).getMessage(), Toast.LENGTH_SHORT).show();
					} else {
						orderAdapter = new DetailAdapter(orderList);
						orderAdapter.setOnItemClickListener(new DetailAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
								UserInfo userInfo = (UserInfo) orderList.get(position);
								// Expired orders only show a toast and are not opened.
								if (userInfo.isExpired()) {
									Toast.makeText(context, R.string.order_reported, Toast.LENGTH_SHORT).show();
									return;
								}
								AppConfig.familyName = userInfo.getFamilyName();
								if (!TextUtils.isEmpty(userInfo.getBornDateNongli())) {
									// The lunar birth string must be at least 11 characters long:
									// chars 0–9 become the date, and everything from index 11
									// becomes the time, skipping the separator at index 10.
									AppConfig.bornDateNongli = userInfo.getBornDateNongli().substring(0, 10);
									AppConfig.bornTime = userInfo.getBornDateNongli().substring(11);
								}
								if (!TextUtils.isEmpty(userInfo.getBornDate())) {
									AppConfig.bornDate = userInfo.getBornDate().substring(0, 10);
								}
								AppConfig.gender = userInfo.getGenderText();
								Intent intent = new Intent(context, UserAnalyzeActivity.class);
								// The order number is passed on, and the show-more button is
								// suppressed for an already-paid order.
								intent.putExtra("need_show_more_btn", false);
								intent.putExtra("key_order_no", userInfo.getOrderNo());
								startActivity(intent);
							}
						});
						recyclerView.setAdapter(orderAdapter);
						emptyLayout.setVisibility(View.GONE);
					}
				}else {
					emptyLayout.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_ON_ORDERS_ERROR:
				hideLoading();
				// Any network failure leaves the empty layout showing, with no toast.
				emptyLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	private static final int MSG_ON_ORDERS_LIST = 0;
	private static final int MSG_ON_ORDERS_ERROR = 1;

	private void loadOrders() {
		// The callback runs on an OkHttp thread, so it only reads the body and posts it, or posts
		// the error code, to messageHandler.
		NamingApi.fetchOrderList(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				NamingLog.log("orders list exception=" + e.toString());
				messageHandler.sendEmptyMessage(MSG_ON_ORDERS_ERROR);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String res = response.body().string();
				NamingLog.log("orders list res=" + res);
				Message message = messageHandler.obtainMessage(MSG_ON_ORDERS_LIST);
				message.obj = res;
				messageHandler.sendMessage(message);
			}
		});

	}

	/**
	 * This runs from onCreateView and from status events, so it assumes loginButton and
	 * emptyLayout are already set; the loading dialog opened here is closed by either handler
	 * branch.
	 */
	private void refreshState() {
		context = getContext();
		if (UserSession.getInstance().isLoggedIn()) {
			showLoading();
			loadOrders();
			loginButton.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.VISIBLE);
		}
	}

	private void initRecyclerView() {
		recyclerView = (RecyclerView) rootView.findViewById(R.id.order_recycler_view);
		// context is the value stored by refreshState, which onCreateView calls first.
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);

		DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
		Drawable dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider);
		divider.setDrawable(dividerDrawable);
		recyclerView.addItemDecoration(divider);
	}
	
	private void showLoading() {
		if (loadingDialog == null) {
			// getContext() is used here instead of the field, so the dialog gets the fragment's
			// current host.
			loadingDialog = new LoadingDialog(getContext());
		}
		loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

}
