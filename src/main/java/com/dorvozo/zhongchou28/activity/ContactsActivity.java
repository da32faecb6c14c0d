/*
 * Shows the user's contacts in a pull-to-refresh list and loads them over HTTP one page at a time.
 * initView wires the views, shows the no-data layout, and registers the activity as the refresh
 * listener. Pulling down resets to page 1 and sets isManualRefresh so that the next response
 * replaces the list. Pulling up asks for the next page and appends it. Each response resets
 * currentPage from the server's page value and switches between the list, the no-data layout and
 * the network-error layout.
 */
package com.dorvozo.zhongchou28.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.adapter.ContactsAdapter;
import com.dorvozo.zhongchou28.bean.Contact;
import com.dorvozo.zhongchou28.bean.Contact.ContactResult;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshBase;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshBase.Mode;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshListView;
import com.dorvozo.zhongchou28.util.FastJsonUtil;
import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

public class ContactsActivity extends BaseActivity implements OnClickListener,OnRefreshListener2<ListView> {

	private PullToRefreshListView pull_refresh_listview;
	private TextView tv_total_friends;
	private LinearLayout layout_no_data,layout_net_error;
	private ListView lv_contacts;
	private ContactsAdapter contactsAdapter;
	private List<ContactResult> contactsResults;
	/**
	 * Holds only the most recent page. The first non-empty page becomes contactsResults itself, so
	 * later addAll calls grow that same list object.
	 */
	private List<ContactResult> netContactResults;
	
	private int currentPage = 1;
	private boolean isManualRefresh = false;
	
	@Override
	protected void loadViewLayout() {
		// Reuses the activity_my_points layout, so the list view is looked up by its lv_points id.
		setContentView(R.layout.activity_my_points);
	}

	@Override
	protected void initData() {
		
	}
	
	/**
	 * Called only from the two refresh callbacks, because initData is empty.
	 */
	private void initContactsData(){
		// The page number goes at the end of the path, so currentPage 3 requests ".../p/3".
		String url = "http://www.app-server.example/weixin/index.php?s=/App/Mycontacts/contacts/p/"+currentPage;
		HttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(!StringUtil.isNullOrEmpty(content)){
					Logger.e("我的人脉：", content);
					Contact contacts = FastJsonUtil.parseObject(content, Contact.class);
					if(contacts != null){
						// The server's p value overrides the local counter. A value of 0 is
						// treated as having no contacts at all. A non-numeric p makes
						// Integer.valueOf throw.
						currentPage = Integer.valueOf(contacts.getP());
						layout_net_error.setVisibility(View.GONE);
						if(currentPage == 0){
							pull_refresh_listview.setVisibility(View.GONE);
							layout_no_data.setVisibility(View.VISIBLE);
						}else{
							
							if(currentPage == 1){
								pull_refresh_listview.setMode(Mode.PULL_FROM_START);
							}
							pull_refresh_listview.setVisibility(View.VISIBLE);
							layout_no_data.setVisibility(View.GONE);
							
							tv_total_friends.setText("您已经有"+contacts.getTotal_friends()+"位小伙伴");
							
							
							// The flag is cleared only when there is a list to empty, so a manual
							// refresh before any data loads stays flagged.
							if(isManualRefresh && contactsResults != null){
								isManualRefresh = false;
								contactsResults.clear();
							}
							
							netContactResults = contacts.getFriends();
							if(netContactResults != null && netContactResults.size() > 0){
								// The first non-empty page creates the adapter around the server's
								// list. Later pages are appended and the same list is handed back
								// to the adapter.
								if(contactsAdapter == null){
									contactsResults = netContactResults;
									contactsAdapter = new ContactsAdapter(ContactsActivity.this, contactsResults);
									pull_refresh_listview.setAdapter(contactsAdapter);
								}else{
									contactsResults.addAll(netContactResults);
									contactsAdapter.updateListView(contactsResults);
								}
							
							}else{
								// currentPage keeps whatever the server returned. If a pull-up
								// from page 2 asks for 3 and gets p=3 with no friends, the next
								// pull-up asks for 4.
								ToastUtil.showMessage(ContactsActivity.this, getString(R.string.no_more_data));
								
								pull_refresh_listview.postDelayed(new Runnable() {

					                @Override
					                public void run() {
						                pull_refresh_listview.onRefreshComplete();
					                }
				                }, 500L);
							}
						}
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				// On failure, the error layout replaces both the list and the no-data view.
				layout_net_error.setVisibility(View.VISIBLE);
				layout_no_data.setVisibility(View.GONE);
				pull_refresh_listview.setVisibility(View.GONE);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the refresh indicator is always
				// stopped 500 ms after a request ends.
				pull_refresh_listview.postDelayed(new Runnable() {

	                @Override
	                public void run() {
		                pull_refresh_listview.onRefreshComplete();
	                }
                }, 500L);
			}
		});
	}

	@Override
	protected void initView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText(getString(R.string.string_my_contacts));
		titleBarView.setOnBackClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		View headView = LayoutInflater.from(this).inflate(R.layout.layout_contacts_head_view, null);
		tv_total_friends = (TextView) headView.findViewById(R.id.tv_total_friends);
		
		
		pull_refresh_listview = (PullToRefreshListView) findViewById(R.id.lv_points);
		pull_refresh_listview.setOnRefreshListener(this);
		// 显示刷新Header
		pull_refresh_listview.setRefreshing(true);
		lv_contacts = pull_refresh_listview.getRefreshableView();
		// The header is added to the inner ListView, so it scrolls with the rows and its text is
		// refreshed by every successful response.
		lv_contacts.addHeaderView(headView);
		// The list stays hidden behind the no-data layout until a response with a non-zero page
		// arrives.
		pull_refresh_listview.setVisibility(View.GONE);
		
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
		layout_no_data.setVisibility(View.VISIBLE);
		layout_net_error =(LinearLayout) findViewById(R.id.layout_net_error);
		layout_net_error.setOnClickListener(this);
		layout_net_error.setVisibility(View.GONE);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarts paging and enables pulling from both ends again.
		currentPage = 1;
		pull_refresh_listview.setMode(Mode.BOTH);
		isManualRefresh = true;
		initContactsData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Moves to the next page number and asks for it.
		currentPage ++;
		// If the server answers with a different p, that value replaces the increment.
		initContactsData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
