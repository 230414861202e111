/*
 * Lists the videos of one section as expandable categories, with each category showing its videos
 * as a grid of thumbnail tiles. Tapping a tile either opens the video or starts fetching it.
 * onCreate queries the categories for the TYPE extra, then each category's videos, and stores them
 * in three parallel arrays indexed [category][video] that both adapters read. A tap sets the
 * shared real_path, real_name and download fields. If the MP4 is already in the shipin directory,
 * HD_Video opens at once; otherwise downLoad is called with the handler, whose SHIPIN message
 * opens HD_Video with those same fields.
 */
package com.smart.qin;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.base.BaseActivity;
import com.smart.database.HDmain_DataBase;
import com.smart.publics.HD_PublicClass;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HD_VideoList extends BaseActivity {
	/**
	 * Message code that the handler treats as ready to play; it ignores any other code.
	 */
	static final int SHIPIN = 0;
	private TextView tv_title;
	private ExpandableListView listView;
	private HDmain_DataBase mDatabase;
	private String type;
	private String title;
	private Map<String, Object> item;
	private List<Map<String, Object>> data;
	private List<Map<String, Object>> listData;
	private Cursor mCursor;
	private LinearLayout lay_back;
	private ImageView but_back;
	/**
	 * path holds each video's file stem, name its display name, and type_name its category name,
	 * with one row per category in listData order.
	 */
	private String[][] path;
	private String[][] name;
	private String[][] type_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_messagelist);
		init();
		// If the database file is missing, listData stays empty, so the loops below do nothing and
		// the list shows no groups.
		File file = new File(HD_PublicClass.DATABASE_PATH);
		if (file.exists()) {
			HD_PublicClass.Open_Database(mDatabase,
					HD_PublicClass.DATABASE_PATH);
			getList(listData);
			// Only the outer dimension is sized here; each inner row is sized once its category's
			// videos are known.
			path = new String[listData.size()][];
			name = new String[listData.size()][];
			type_name = new String[listData.size()][];
		}
		for (int i = 0; i < listData.size(); i++) {
			// data is reused as scratch space for every category, so it must be cleared before the
			// next query appends to it.
			data.clear();
			HD_PublicClass.Open_Database(mDatabase,
					HD_PublicClass.DATABASE_PATH);
			// The category key comes from column 0 of the category table, which getList stores
			// under TYPE.
			getVideoList(data, listData.get(i).get("TYPE").toString());
			path[i] = new String[data.size()];
			name[i] = new String[data.size()];
			type_name[i] = new String[data.size()];
			for (int j = 0; j < data.size(); j++) {
				// For a video, the TYPE entry is its file stem, which is used later to build the
				// .mp4, .zip and thumbnail paths.
				path[i][j] = data.get(j).get("TYPE").toString();
				name[i][j] = data.get(j).get("NAME").toString();
				// The category name is repeated for every video so that the grid can choose a
				// fallback thumbnail per tile.
				type_name[i][j] = listData.get(i).get("NAME").toString();
			}
		}
		adapter = new Adapter(this);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		// All groups start expanded, so every category's grid is visible on entry.
		for (int i = 0; i < listData.size(); i++) {
			listView.expandGroup(i);
		}
		but_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// With one child row per group, childPosition is always 0 here, so this selects
				// the first video of the category.
				real_path = path[groupPosition][childPosition];
				real_name = name[groupPosition][childPosition];
				save_native_dir = HD_PublicClass.RESOURCE_PATH + "/tem/"
						+ real_path + ".zip";
				zipPath = HD_PublicClass.RESOURCE_PATH + "/shipin/";
				net_address = HD_PublicClass.ADD_NET + "/VIEW/" + real_path
						+ ".zip";
				File file = new File(HD_PublicClass.RESOURCE_PATH + "/shipin/"
						+ real_path + ".mp4");
				// This path only starts a download; an existing file is not opened from here.
				if (!file.exists()) {
					if (HD_PublicClass.isNetworkAvailable(HD_VideoList.this)) {
						downLoad(net_address, save_native_dir, zipPath,
								handler);
					} else {
						showShortToast(R.string.app_net);
					}

				}
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	/**
	 * downLoad is handed this handler. A SHIPIN message opens the player with whatever real_path
	 * and real_name the last tap set, so those fields must not change before it arrives.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHIPIN:
				Bundle bundle = new Bundle();// 视频的路径
				bundle.putString("PATH", real_path);
				bundle.putString("NAME", real_name);
				openActivity(HD_Video.class, bundle);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Both click paths overwrite these two fields before calling downLoad.
	 */
	private String save_native_dir = HD_PublicClass.RESOURCE_PATH
			+ "/tem/CHINESE.zip";
	private String zipPath = HD_PublicClass.RESOURCE_PATH + "/CHINESE/";
	private String net_address;
	private Adapter adapter;
	private Intent intent;
	private String real_path;
	private String real_name;

	void init() {
		but_back = (ImageView) findViewById(R.id.top_back);
		tv_title = (TextView) findViewById(R.id.top_title);
		listView = (ExpandableListView) findViewById(R.id.list);
		lay_back = (LinearLayout) findViewById(R.id.dangqian_back);
		mDatabase = new HDmain_DataBase();
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		type = bundle.getString("TYPE");
		title = bundle.getString("NAME");
		tv_title.setText(title);
		tv_title.setSelected(true);
		lay_back.setBackgroundResource(R.drawable.dangqian_back);

		listData = new ArrayList<Map<String, Object>>();
		data = new ArrayList<Map<String, Object>>();

	}

	/**
	 * Fills the given list with one map per row of the CurrentLanguage + "_VideoT" table matching
	 * type: column 0 becomes TYPE and column 1 becomes NAME. A null cursor adds nothing, and the
	 * cursor is closed after reading.
	 */
	void getList(List<Map<String, Object>> data) {
		mCursor = mDatabase.GetVoiceList2(HD_PublicClass.CurrentLanguage
				+ "_VideoT", type);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				item = new HashMap<String, Object>();
				item.put("TYPE", mCursor.getString(0).toString());
				item.put("NAME", mCursor.getString(1).toString());
				data.add(item);
			}
			mCursor.close();
		}
	}

	/**
	 * Uses the same row mapping as getList, but reads the CurrentLanguage + "_Video" table for one
	 * category key. Results are appended to the list rather than replacing its entries.
	 */
	void getVideoList(List<Map<String, Object>> data, String type) {
		mCursor = mDatabase.GetVoiceList2(HD_PublicClass.CurrentLanguage
				+ "_Video", type);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				item = new HashMap<String, Object>();
				item.put("TYPE", mCursor.getString(0).toString());
				item.put("NAME", mCursor.getString(1).toString());
				data.add(item);
			}
			mCursor.close();
		}
	}

	/**
	 * Each category is a group with exactly one child row, and that row holds the whole grid of
	 * the category's videos.
	 */
	class Adapter extends BaseExpandableListAdapter {
		Context context;

		public Adapter(Context context) {
			this.context = context;
		}

		@Override
		public int getGroupCount() {
			return listData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// One child per group; the grid inside it shows all of the category's videos.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listData.get(groupPosition).get("NAME").toString();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the category's whole name array, matching the single child that stands for
			// all of its videos.
			return name[groupPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.group_item, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.tubiao);
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.content_001);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_title.setText(listData.get(groupPosition)
					.get("NAME").toString());
			// The icon reflects expansion: btn_browser when open and btn_browser2 when collapsed.
			if (isExpanded) {
				viewHolder.image.setBackgroundResource(R.drawable.btn_browser);
			} else {
				viewHolder.image.setBackgroundResource(R.drawable.btn_browser2);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView tv_title;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolders viewHolders;
			if (convertView == null) {
				viewHolders = new ViewHolders();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.children_item, null);
				viewHolders.gv = (GridView) convertView.findViewById(R.id.gv);
				convertView.setTag(viewHolders);
			} else {
				viewHolders = (ViewHolders) convertView.getTag();
			}
			// Copies the category's array row into lists and attaches a new grid adapter on each
			// call, so a recycled row view still shows the right category.
			List<String> paths = new ArrayList<String>();
			List<String> names = new ArrayList<String>();
			List<String> typeNames = new ArrayList<String>();
			for (int i = 0; i < name[groupPosition].length; i++) {
				paths.add(path[groupPosition][i]);
				names.add(name[groupPosition][i]);
				typeNames.add(type_name[groupPosition][i]);
			}
			viewHolders.gv.setAdapter(new GrideAdapter(HD_VideoList.this, paths,
					names, typeNames));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolders {
			GridView gv;
		}

	}

	/**
	 * Grid adapter over three equal-length lists with one entry per video: file stem, display name
	 * and category name.
	 */
	class GrideAdapter extends BaseAdapter {
		private Context context;
		private List<String> paths;
		private List<String> names;
		private List<String> typeNames;

		GrideAdapter(Context context, List<String> paths, List<String> names,
				List<String> typeNames) {
			this.context = context;
			this.paths = paths;
			this.names = names;
			this.typeNames = typeNames;
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gride_item, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.gride_image);
				viewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.gride_tv);
				viewHolder.relay = (RelativeLayout) convertView
						.findViewById(R.id.relay);
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) viewHolder.relay
						.getLayoutParams();
				// Tiles are square, three across, with 60 px subtracted from the screen width
				// first; a 720 px wide screen gives 220 px tiles.
				linearParams.height = (HD_PublicClass.SCREEN_WIDTH - 60) / 3;
				linearParams.width = (HD_PublicClass.SCREEN_WIDTH - 60) / 3;
				viewHolder.relay.setLayoutParams(linearParams);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The thumbnail path is RESOURCE_PATH/stem/name.png; when that file is absent, the
			// fallback depends on the tile's category.
			File file = new File(HD_PublicClass.RESOURCE_PATH + "/"
					+ paths.get(position) + "/" + names.get(position) + ".png");
			Bitmap btm;
			if (file.exists()) {
				btm = BitmapFactory.decodeFile(HD_PublicClass.RESOURCE_PATH
						+ "/" + paths.get(position) + "/"
						+ names.get(position) + ".png");
			} else {
				// Tiles in the category named by this literal get meiti.png, and every other
				// category gets zhanlan.png.
				if(typeNames.get(position).equals("媒体新闻")){
					btm = BitmapFactory.decodeFile(HD_PublicClass.RESOURCE_PATH
							+ "/database/meiti.png");
				}else{
					btm = BitmapFactory.decodeFile(HD_PublicClass.RESOURCE_PATH
							+ "/database/zhanlan.png");
				}
			}

			viewHolder.imageView.setImageBitmap(btm);
			viewHolder.tv_content.setText(names.get(position));
			// position is final, so each tile's listener keeps its own index even when the view is
			// reused.
			viewHolder.relay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					real_path = paths.get(position);
					real_name = names.get(position);
					save_native_dir = HD_PublicClass.RESOURCE_PATH + "/tem/"
							+ real_path + ".zip";
					zipPath = HD_PublicClass.RESOURCE_PATH + "/shipin/";
					net_address = HD_PublicClass.ADD_NET + "/VIEW/" + real_path
							+ ".zip";
					File file = new File(HD_PublicClass.RESOURCE_PATH
							+ "/shipin/" + real_path + ".mp4");
					// A video that is already present opens at once. Otherwise downLoad receives
					// ADD_NET + "/VIEW/" + stem + ".zip", the local zip path in tem, the shipin
					// directory and the handler.
					if (file.exists()) {
						Bundle data = new Bundle();// 视频的路径
						data.putString("PATH", real_path);
						data.putString("NAME", real_name);
						openActivity(HD_Video.class, data);
					} else {
						if (HD_PublicClass.isNetworkAvailable(HD_VideoList.this)) {
							downLoad(net_address, save_native_dir, zipPath,
									handler);
						} else {
							// With no network, only a toast is shown and nothing is started.
							showShortToast(R.string.app_net);
						}
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView tv_content;
			RelativeLayout relay;
		}
	}

}
