/*
 * A pull-to-refresh list that also loads pages. It inflates a spinner, an empty-result view, a
 * hidden header and a ListView with a loading footer. A drag at the top of the list pulls the
 * header down. Releasing it once the header is fully shown animates it to rest and asks the
 * listener to refresh. Coming to rest at the bottom asks for the next page. The action_status
 * field lets only one request run at a time. The owner must answer each onReload, onRefresh or
 * onPageing call with exactly one postBack, which applies the page for the pending action and sets
 * the field back to idle.
 */
package com.gartelor.platform.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.widget.JSONArrayAdapter;

/**
 * Acts as both the touch listener and the scroll listener of the inner ListView, so header
 * dragging and bottom paging share the same state fields.
 */
public class ReflashPagerListView extends LinearLayout implements
		View.OnTouchListener, AbsListView.OnScrollListener {

	// 下拉状态
	static final int STATUS_PULL_TO_REFRESH = 0;

	// 释放立即刷新状态
	static final int STATUS_RELEASE_TO_REFRESH = 1;

	// 刷新完成或未刷新状态
	static final int STATUS_REFRESH_FINISHED = 3;

	// 正在刷新状态
	static final int STATUS_REFRESHING = 2;

	/**
	 * Raw screen Y of the last ACTION_DOWN seen while the list was at its top. Drag distance is
	 * measured from it.
	 */
	private float touch_start_y;
	private Activity activiy;
	/*
	 * 刷新的标识
	 */
	public static final int ACTION_STATUS_NONE = 0;
	public static final int ACTION_STATUS_RELOAD = 1;
	public static final int ACTION_STATUS_REFLAH = 2;
	public static final int ACTION_STATUS_PAGEING = 3;
	/**
	 * Starts as RELOAD, so fireReload, fireReflash and firePageing all do nothing until the first
	 * postBack sets NONE. The owner has to start the first load itself.
	 */
	public int action_status = ACTION_STATUS_RELOAD;

	/*
	 * 瀑布流加载更多数据
	 */
	private int pageIndex = 1;
	/**
	 * Replaced from each page whose list is not null. The next page requested is pageIndex + 1,
	 * and more pages exist while pageIndex * pageSize < totalItem.
	 */
	private int pageSize = 15;
	private int totalItem;


	/*
	 * 当前刷新状态
	 */
	private int currentStatus = STATUS_REFRESH_FINISHED;

	/*
	 * 滑动幅度
	 */
	private static final int SCROLL_SPEED = -20;

	private View $header;
	private View $nofound;
	private View $buttom_loading;
	private View $nofound_txt;

	LinearLayout $list_conatiner;

	private View $main_loading;

	ListView $list_view;
	private ViewGroup.MarginLayoutParams headerLayoutParams;

	/**
	 * Negative header height, the topMargin that hides the header. For example, a 120px header
	 * gives -120.
	 */
	private int hideHeaderHeight;

	int touchSlop;

	private ReflashPagerListener listener;

	private int visibleLastIndex;

	private int visibleItemCount;

	boolean loadOnce;

	private Context ctx;

	// 刷新数据的回调
	public interface ReflashPagerListener {

		// 刷新列表
		public void onRefresh();

		// 分页
		public void onPageing(int pageIndex);

		// 重新加载
		public void onReload();
	}

	public ReflashPagerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(
				R.layout.w_reflash_page_list_view, this, true);

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// 第一步，将布局文件中的控件定义好
		this.$main_loading = findViewById(R.id.gartelor_reflash_pager_loding);

		this.$nofound = findViewById(R.id.gartelor_reflash_pager_nofound);

		this.$nofound_txt = findViewById(R.id.gartelor_reflash_pager_nofound_txt);

		$nofound_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fireReload();
			}
		});

		$list_conatiner = (LinearLayout) findViewById(R.id.gartelor_reflash_pager_body);

		$header = findViewById(R.id.gartelor_reflash_pager_header);
		$header.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (!loadOnce) {
							hideHeaderHeight = -$header.getHeight();
							// The height reads 0 on layout passes before the header is measured,
							// so the margin is applied on the first pass that has a real height.
							if (hideHeaderHeight != 0) {
								headerLayoutParams = (ViewGroup.MarginLayoutParams) $header
										.getLayoutParams();
								headerLayoutParams.topMargin = hideHeaderHeight;
								loadOnce = true;
								$header.setLayoutParams(headerLayoutParams);
							}
						}
					}
				});

		$list_view = (ListView) findViewById(R.id.gartelor_reflash_pager_list);
		$list_view.setOnTouchListener(this);
		$list_view.setOnScrollListener(this);

		// 初始化加载更多
		this.$buttom_loading = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.w_process_bottom, null);
		// The footer is counted by getCount, so the bottom check in onScrollStateChanged is true
		// when the footer itself is visible.
		$list_view.addFooterView($buttom_loading);

	}

	public void setDividerHeight(int height) {
		$list_view.setDividerHeight(height);
	}

	JSONArrayAdapter adapter;

	public void setAdapter(JSONArrayAdapter adapter) {
		this.adapter = adapter;
		$list_view.setAdapter(this.adapter);
	}

	public ListView getListView() {
		return $list_view;
	}

	public void setOnReflashPagerListener(Activity activity,
			ReflashPagerListener listener) {
		this.activiy = activity;
		this.listener = listener;
	}

	/*
	 * 手动执行刷新
	 */
	public void fireReload() {
		// Only runs when idle. It marks RELOAD so the next postBack takes the reload branch and
		// brings the list back.
		if (action_status == ACTION_STATUS_NONE) {
			this.$list_conatiner.setVisibility(View.GONE);
			this.$nofound.setVisibility(View.GONE);
			this.$main_loading.setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.onReload();
			}
			action_status = ACTION_STATUS_RELOAD;
		}
	}

	public void postBack(GartelorJsonHttpResponseHandler.GartelorPage page) {
		switch (action_status) {
		case ACTION_STATUS_RELOAD:
			this.$main_loading.setVisibility(View.GONE);
			// A null or empty list shows the not-found view and leaves the list container hidden.
			// Its text can be clicked to reload.
			if (page.getList() == null || page.getList().size() < 1) {
				this.$nofound.setVisibility(View.VISIBLE);
			} else {
				this.adapter.clear();
				this.adapter.addAll(page.getList());
				this.adapter.notifyDataSetChanged();
				this.$list_conatiner.setVisibility(View.VISIBLE);
			}
			break;
		case ACTION_STATUS_REFLAH:
			if (page.getList() != null) {
				// 将新的数据覆盖
				this.adapter.clear();
				this.adapter.addAll(page.getList());
				this.adapter.notifyDataSetChanged();
			} else {
				showMsg("没有发现更新，请稍后重试！");
			}
			currentStatus = STATUS_REFRESH_FINISHED;
			// Refresh leaves the header at margin 0, so it is slid back to hidden whether or not
			// new data came.
			new HideHeaderTask().execute();
			break;
		case ACTION_STATUS_PAGEING:
			if (page.getList() != null) {
				// 将新得执行数据追加到数据的后面
				this.adapter.addAll(page.getList());
				this.adapter.notifyDataSetChanged();
				// This equals the firstVisibleItem from the last onScroll. For example, first 10
				// with 8 visible gives last 17, and 17 - 8 + 1 = 10, so the same row stays on top
				// after the append.
				$list_view.setSelection(visibleLastIndex - visibleItemCount + 1);
			} else {
				showMsg("没有发现更多，请稍后重试！");
			}
			break;
		}

		if (page.getList() != null) {
			// 设置新得数据
			pageIndex = page.getPageIndex();
			pageSize = page.getPageSize();
			totalItem = page.getTotalItem();
			// For example, page 2 of 15 with 40 items in total gives 30 < 40, so the footer shows.
			// Page 3 gives 45, so it hides.
			$buttom_loading.setVisibility(pageIndex * pageSize < totalItem ? View.VISIBLE
					: View.GONE);
		}

		action_status = ACTION_STATUS_NONE;
	}

	void fireReflash() {
		// 查看当前执行状态，必须不能is reflashing
		if (action_status == ACTION_STATUS_NONE) {
			action_status = ACTION_STATUS_REFLAH;
			if (listener != null) {
				// Called from RefreshingTask's background thread, so onRefresh is posted to the UI
				// thread. The owner must therefore have passed an activity along with a listener.
				activiy.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onRefresh();
					}
				});
			}
		}

	}

	void firePageing() {
		// 查看当前执行状态，必须不能is reflashing
		if (action_status == ACTION_STATUS_NONE) {
			action_status = ACTION_STATUS_PAGEING;
			if (listener != null) {
				// pageIndex itself only advances when postBack reads the returned page.
				listener.onPageing(pageIndex + 1);
			}
		}
	}

	private void showMsg(String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 判断滚动到底部
			if (action_status == ACTION_STATUS_NONE
					&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
				// For example, 15 items in pages of 15 gives 15 > 15, which is false, so no second
				// page is asked for.
				if (totalItem > pageIndex * pageSize) {
					// 排除总数据量刚好一页的情况
					firePageing();
				}
			}
			break;
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean isback = false;
		// While a request is pending, touches go straight to the ListView and no pull starts.
		if (action_status != ACTION_STATUS_NONE) {
			return isback;
		}

		if (isAbleToPull(event)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start_y = event.getRawY(); // 记录按下的坐标
				break;

			case MotionEvent.ACTION_MOVE:
				float yDistance = event.getRawY() - touch_start_y;

				// 下拉中
				if (yDistance > touchSlop
						|| headerLayoutParams.topMargin > hideHeaderHeight) {
					if (currentStatus != STATUS_REFRESHING) {
						isback = true;
						// 释放立即刷新
						if (headerLayoutParams.topMargin > 0) {
							currentStatus = STATUS_RELEASE_TO_REFRESH;
						} else {
							currentStatus = STATUS_PULL_TO_REFRESH;
						}
						// 通过偏移下边界改变高度
						headerLayoutParams.topMargin = (int) (yDistance / 2 + hideHeaderHeight);
						// 刷新View
						$header.setLayoutParams(headerLayoutParams);
						// 取消掉ListView自身的事件，避免与下拉Refresh冲突。
						$list_view.setPressed(false);
						$list_view.setFocusable(false);
						$list_view.setFocusableInTouchMode(false);
					}
				}
				break;

			// Reached by any action other than down or move, such as up or cancel. A drag that
			// reached release starts a refresh, and a shorter one slides the header away.
			default:
				if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
					// 下拉回弹并刷新
					new RefreshingTask().execute();
				} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
					// 刷新完成后回弹
					new HideHeaderTask().execute();
				}
				break;
			}
		}
		return isback;
	}

	/**
	 * 判断当前列表是否处于顶部（列表为空时也可下拉）
	 */
	private boolean isAbleToPull(MotionEvent event) {
		// True when the list has no children, or when position 0 is first and its top sits at 0.
		boolean isAbleToPull = true;
		View firstChildView = $list_view.getChildAt(0);
		if (null != firstChildView) {
			int firstVisiblePos = $list_view.getFirstVisiblePosition();
			if (firstVisiblePos != 0 || firstChildView.getTop() != 0) {
				isAbleToPull = false;
			}
		}
		return isAbleToPull;
	}

	private void sleep(int speed) {
		try {
			Thread.sleep(speed);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 从下往上进行还原！ 同时fire行为！
	class RefreshingTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Steps the margin by -20 every 10 ms and clamps it to 0. For example, from 30 it
			// publishes 10, then 0. The header stays at 0 until postBack hides it.
			int topMargin = headerLayoutParams.topMargin;
			while (true) {
				topMargin = topMargin + SCROLL_SPEED;
				if (topMargin <= 0) {
					currentStatus = STATUS_REFRESHING;
					// 0时候纠正位
					topMargin = 0;
					break;
				}
				publishProgress(topMargin);
				sleep(10);
			}
			publishProgress(topMargin);
			fireReflash();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			headerLayoutParams.topMargin = topMargin[0];
			$header.setLayoutParams(headerLayoutParams);
		}
	}

	/**
	 * 这个有滑出头部的行为（不满足刷新条件） ！
	 */
	class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// For example, from 0 with a 120px header it publishes -20 through -100. The final
			// -120 is applied in onPostExecute, which also marks the refresh finished.
			int topMargin2 = headerLayoutParams.topMargin;
			while (true) {
				topMargin2 = topMargin2 + SCROLL_SPEED;
				if (topMargin2 <= hideHeaderHeight) {
					topMargin2 = hideHeaderHeight;
					break;
				}
				publishProgress(topMargin2);
				sleep(10);
			}
			return topMargin2;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			headerLayoutParams.topMargin = topMargin[0];
			$header.setLayoutParams(headerLayoutParams);
		}

		@Override
		protected void onPostExecute(Integer topMargin) {
			headerLayoutParams.topMargin = topMargin;
			$header.setLayoutParams(headerLayoutParams);
			currentStatus = STATUS_REFRESH_FINISHED;
		}
	}

	public void addHeaderView(View view, Object item, boolean isSelectable) {
		$list_view.addHeaderView(view, item, isSelectable);
	}

}
