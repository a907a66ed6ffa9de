/*
 * Lets the user pick photos from the device: loadBuckets reads every image from the media store
 * once and groups them into albums, the list shows the albums, and tapping one swaps the list for
 * a grid of that album's photos. Grid taps toggle each photo's isSelected flag and its place in
 * selected, capped at availableSize. The 完成 button appends selected to the shared list chosen by
 * the shopreviews flag and finishes. Back while the grid shows returns to the album list instead
 * of closing.
 */
package com.gartelor.controller;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelor.injector.ViewInjector;
import com.gartelor.model.ImageBucket;
import com.gartelor.model.ImageItem;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.util.CustomConstants;
import com.gartelor.util.IntentConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择相册图片: the device's albums from the media store, then the photos of the album tapped;
 * the photos checked (at most can_add_image_size) join the review's list on 完成. With
 * "shopreviews" true the list is UserReviewActivity's, otherwise CustomConstants.mDataList.
 */
public class ImageBucketChooseActivity extends TitleActivity implements View.OnClickListener {
	@ViewInjector(id = R.id.listView)
	private ListView lv_bucket;
	@ViewInjector(id = R.id.gridView)
	private GridView gv_image;
	@ViewInjector(id = R.id.btn_ok, click = true)
	private TextView btn_ok;

	/**
	 * Filled once in onCreate before the adapters are attached; bucketAdapter reads it directly.
	 */
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * The album shown in the grid; null until an album is tapped, which imageAdapter treats as
	 * zero photos.
	 */
	private ImageBucket bucket;
	/**
	 * Photos chosen in this screen across all albums, in tap order; switching albums does not
	 * clear it, and only these are added on 完成.
	 */
	private List<ImageItem> selected = new ArrayList<ImageItem>();
	/**
	 * How many photos the caller can still take, from EXTRA_CAN_ADD_IMAGE_SIZE, defaulting to
	 * MAX_IMAGE_SIZE.
	 */
	private int availableSize;
	private boolean shopreviews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("相册");
		availableSize = getIntent().getIntExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE,
				CustomConstants.MAX_IMAGE_SIZE);
		shopreviews = getIntent().getBooleanExtra("shopreviews", false);
		loadBuckets();
		lv_bucket.setAdapter(bucketAdapter);
		lv_bucket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				bucket = buckets.get(position);
				setTitle(bucket.bucketName);
				lv_bucket.setVisibility(View.GONE);
				gv_image.setVisibility(View.VISIBLE);
				imageAdapter.notifyDataSetChanged();
			}
		});
		gv_image.setAdapter(imageAdapter);
		gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = bucket.imageList.get(position);
				if (item.isSelected) {
					item.isSelected = false;
					selected.remove(item);
				} else if (selected.size() >= availableSize) {
					showMsg("最多选择" + CustomConstants.MAX_IMAGE_SIZE + "张图片");
				} else {
					item.isSelected = true;
					selected.add(item);
				}
				// The counter is refreshed after every tap, e.g. 完成(2/4) with two chosen and
				// availableSize 4.
				btn_ok.setText("完成(" + selected.size() + "/" + availableSize + ")");
				imageAdapter.notifyDataSetChanged();
			}
		});
		// The grid starts hidden, so only the album list shows until an album is tapped.
		gv_image.setVisibility(View.GONE);
	}

	/** The media store's images grouped by album, in the order the store gives them. */
	private void loadBuckets() {
		// LinkedHashMap keeps albums in first-seen order and merges rows with the same display
		// name into one bucket.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				// Columns are read by index in projection order: 0 the id, 1 the file path, 2 the
				// album display name.
				String name = c.getString(2);
				ImageBucket b = map.get(name);
				if (b == null) {
					b = new ImageBucket();
					b.bucketName = name;
					b.imageList = new ArrayList<ImageItem>();
					map.put(name, b);
				}
				ImageItem item = new ImageItem();
				item.imageId = c.getString(0);
				item.sourcePath = c.getString(1);
				// The full file path doubles as the thumbnail path, so the grid loads the source
				// file itself.
				item.thumbnailPath = item.sourcePath;
				b.imageList.add(item);
				b.count++;
			}
			c.close();
		}
		// A bucket is only created for its first image, so each has at least one; bucketAdapter
		// relies on that when it takes image 0 as the cover.
		buckets.addAll(map.values());
	}

	@Override
	protected void back() {
		// Back from the grid restores the album list and title; only back from the list closes the
		// activity.
		if (gv_image.getVisibility() == View.VISIBLE) {
			gv_image.setVisibility(View.GONE);
			lv_bucket.setVisibility(View.VISIBLE);
			setTitle("相册");
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Photos are appended, not replacing the target list, so images already in it stay.
			List<ImageItem> target = shopreviews ? UserReviewActivity.mDataList : CustomConstants.mDataList;
			target.addAll(selected);
			finish();
			break;
		}
	}

	private BaseAdapter bucketAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ImageBucketChooseActivity.this, R.layout.w_item_bucket_list, null);
			}
			ImageBucket b = buckets.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(b.bucketName);
			((TextView) convertView.findViewById(R.id.count)).setText(b.count + "张");
			ImageRender.newrenderMain("file://" + b.imageList.get(0).thumbnailPath,
					(ImageView) convertView.findViewById(R.id.cover));
			return convertView;
		}
	};

	private BaseAdapter imageAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// Zero rows while bucket is null keeps the grid empty before an album is picked.
			return bucket == null ? 0 : bucket.imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return bucket.imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ImageBucketChooseActivity.this, R.layout.w_item_image_list, null);
			}
			ImageItem item = bucket.imageList.get(position);
			ImageRender.newrenderMain("file://" + item.thumbnailPath,
					(ImageView) convertView.findViewById(R.id.image));
			// The tag mirrors isSelected, which is why every toggle calls notifyDataSetChanged.
			convertView.findViewById(R.id.selected_tag).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	};
}
