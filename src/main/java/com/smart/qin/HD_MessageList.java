/*
 * Shows the chapters of one exhibit type as a list that starts fully expanded, each chapter
 * holding a grid of items. Tapping an item opens the play screen, and if the item's page is
 * missing the chapter's zip is downloaded first. init reads TYPE and NAME from the intent and must
 * run before initView, which picks the background from TYPE. onCreate loads the chapters with
 * getList, then each chapter's items with getChildList, into the parallel childAuto, childType,
 * childName and childPath arrays. Both adapters read these arrays by [group][item].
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.smart.entity.Chindren;
import com.smart.entity.Parent;
import com.smart.publics.HD_PublicClass;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HD_MessageList extends BaseActivity {
	private HDmain_DataBase mDatabase;
	private ExpandableListView listView;
	/**
	 * Exhibit type from the intent's TYPE extra. It filters the chapter query and is passed on to
	 * the play screen.
	 */
	private String type;
	private Intent intent;
	private List<Parent> group;
	private List<Chindren> children;
	private Cursor mCursor;
	private Adapter adapter ;
	/**
	 * send_t, pos, real_name and num are fields, not locals, because the handler reads them after
	 * a download that a click started.
	 */
	private String send_t;
	private ImageView but_back;
	private LinearLayout lay_back;
	private String pos;
	private String real_path;
	private String real_name;
	private String name;
	private TextView tv_title;
	/**
	 * Per-chapter, per-item values copied from children. Row i has one entry for each item of
	 * chapter i.
	 */
	private String[][] childName = null;
	private String[][] childPath = null;
	private String[][] childType = null;
	private String[][] childAuto = null;
	/**
	 * Both paths are overwritten by each click that starts a download, before downLoad is called.
	 */
	private String save_native_dir = HD_PublicClass.RESOURCE_PATH+"/tem/CHINESE.zip" ;
	private String zipPath = HD_PublicClass.RESOURCE_PATH+"/CHINESE/";
	private String net_address;
	private int num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_messagelist);

		init();
		initView();
		but_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		File file = new File(HD_PublicClass.DATABASE_PATH);
		// When the database file is missing, group stays empty, the arrays stay null and the loop
		// below runs zero times, so the list shows nothing.
		if (file.exists()) {
			HD_PublicClass.Open_Database(mDatabase, HD_PublicClass.DATABASE_PATH);
			getList(group);
			childAuto = new String[group.size()][];
			childName = new String[group.size()][];
			childPath = new String[group.size()][];
			childType = new String[group.size()][];
		} else {
			showShortToast(R.string.app_none);
		}
		for (int i = 0; i < group.size(); i++) {
			// children is shared by all chapters and cleared first. Its strings are copied into
			// the arrays before the next chapter reuses the list.
			children.clear();
			HD_PublicClass.Open_Database(mDatabase, HD_PublicClass.DATABASE_PATH);
			// Each chapter's Type selects its items from the language table.
			getChildList(children, group.get(i).getType());
			childAuto[i] = new String[children.size()];
			childType[i] = new String[children.size()];
			childName[i] = new String[children.size()];
			childPath[i] = new String[children.size()];
			for (int j = 0; j < children.size(); j++) {
				childAuto[i][j] = children.get(j).getAutonum();
				childType[i][j] = children.get(j).getType();
				childName[i][j] = children.get(j).getName();
				childPath[i][j] = children.get(j).getPath();
			}

		}
		adapter = new Adapter(this);
		listView.setAdapter(adapter);
		// The default indicator is removed because getGroupView draws its own open and closed
		// icon.
		listView.setGroupIndicator(null);
		for (int i = 0; i < group.size(); i++) {
			listView.expandGroup(i);// 默认展开
		}

		listView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Returning false leaves the click to the list's default handling. Item taps are
				// handled by each grid instead.
				return false;
			}
		});
	}
	void initView(){
		// Types "1" to "4" each get their own background, and any other type keeps the layout's
		// background.
		if(type.equals("1")){lay_back.setBackgroundResource(R.drawable.dangqian_back2);}
		else if(type.equals("2")){lay_back.setBackgroundResource(R.drawable.luoma_back);}
		else if(type.equals("3")){lay_back.setBackgroundResource(R.drawable.hihuang_back);}
		else if(type.equals("4")){lay_back.setBackgroundResource(R.drawable.mengya_back);}
	}
	void init(){
		lay_back = (LinearLayout) findViewById(R.id.dangqian_back);
		listView = (ExpandableListView) this.findViewById(R.id.list);
		but_back = (ImageView) findViewById(R.id.top_back);
		tv_title = (TextView) findViewById(R.id.top_title);
		mDatabase = new HDmain_DataBase();
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The activity must be started with extras. getExtras returns null otherwise, and these
		// calls then throw.
		type = bundle.getString("TYPE");
		name = bundle.getString("NAME");
		group = new ArrayList<Parent>();// 初始化
		children = new ArrayList<Chindren>();

		tv_title.setText(name);
		tv_title.setSelected(true);
	}
	void getList(List<Parent> data) {

		// Chapters come from the language's _Zhang table, filtered by type. Column 0 is the name
		// and column 1 the type that keys the chapter's items.
		mCursor = mDatabase.GetVoiceList2(HD_PublicClass.CurrentLanguage + "_Zhang", type);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				Parent parent = new Parent();
				parent.setName(mCursor.getString(0).toString());
				parent.setType(mCursor.getString(1).toString());
				data.add(parent);
			}
			mCursor.close();
		} else {
			showShortToast(R.string.none);
		}
	}

	/**
	 * The type parameter hides the field of the same name, so items are filtered by the chapter's
	 * type, not the activity's.
	 */
	void getChildList(List<Chindren> data, String type) {

		mCursor = mDatabase.GetVoiceList2(HD_PublicClass.CurrentLanguage, type);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				Chindren child = new Chindren();
				// Column 0 is the autonum, 1 the folder, 2 the type and 3 the name.
				child.setName(mCursor.getString(3).toString());
				child.setAutonum(mCursor.getString(0).toString());
				child.setType(mCursor.getString(2).toString());
				child.setPath(mCursor.getString(1).toString());
				data.add(child);
			}
			mCursor.close();
		} else {
			showShortToast(R.string.none);
		}
	}

	class Adapter extends BaseExpandableListAdapter {
		Context context;

		public Adapter(Context context) {
			this.context = context;
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each chapter has exactly one child row, the grid that shows all of its items, so
			// childPosition is always 0 here.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition).getName();

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childName[groupPosition][childPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder viewHholder;
			if (convertView == null) {
				viewHholder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.group_item, null);

				viewHholder.image = (ImageView) convertView
						.findViewById(R.id.tubiao);
				viewHholder.tv_title = (TextView) convertView
						.findViewById(R.id.content_001);
				convertView.setTag(viewHholder);
			} else {
				viewHholder = (ViewHolder) convertView.getTag();

			}
			viewHholder.tv_title.setText(group.get(groupPosition).getName());
			// The icon shows btn_browser while the chapter is open and btn_browser2 while it is
			// closed.
			if (isExpanded) {
				viewHholder.image.setBackgroundResource(R.drawable.btn_browser);
			} else {
				viewHholder.image
				.setBackgroundResource(R.drawable.btn_browser2);
			}

			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, final ViewGroup parent) {
			ViewHolders viewHholder;
			if (convertView == null) {
				viewHholder = new ViewHolders();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.children_item, null);
				viewHholder.gv = (GridView) convertView.findViewById(R.id.gv);
				convertView.setTag(viewHholder);
			} else {
				viewHholder = (ViewHolders) convertView.getTag();
			}
			// New lists and a new GrideAdapter are built on every bind, so a recycled row never
			// keeps the items of the chapter it showed before.
			final List<String> path = new ArrayList<String>();
			final List<String> auto = new ArrayList<String>();
			final List<String> name = new ArrayList<String>();
			for (int i = 0; i < childName[groupPosition].length; i++) {
				path.add(childPath[groupPosition][i]);
				auto.add(childAuto[groupPosition][i]);
				name.add(childName[groupPosition][i]);
			}
			viewHholder.gv.setAdapter(new GrideAdapter(HD_MessageList.this, path,auto,name));
			viewHholder.gv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// An item's page is RESOURCE_PATH/<path>/<autonum>.html. Whether that file
					// exists decides between opening the item and downloading it.
					real_path = HD_PublicClass.RESOURCE_PATH + "/"+ path.get(position) + "/"+ auto.get(position) + ".html";
					real_name = name.get(position);
					// The chapter number is 1-based. groupPosition 0 gives 0+1 = 1 and then "1",
					// because the addition runs before the string is appended.
					send_t = groupPosition+1+"";
					num = childPath[groupPosition].length;
					// Positions below 10 get a leading zero: 3 gives "03" and 12 gives "12".
					if(position<10){
						pos="0"+position;
					}else {pos=""+position;}


					File file = new File(real_path);
					if (file.exists()) {
						Bundle bundle = new Bundle();
						bundle.putString("PATH", send_t);
						bundle.putString("NAME", real_name);
						bundle.putString("TYPE", type);
						bundle.putString("POSITION", pos);
						bundle.putInt("NUM", num);
						openActivity(HD_PLayActivity.class, bundle);
					}else {
						// The zip is named by the chapter's type, fetched from ADD_NET/SHOW/,
						// saved under tem/ and unpacked into the current language folder. The
						// handler passed in opens the play screen on message what 0.
						save_native_dir = HD_PublicClass.RESOURCE_PATH+"/tem/"+group.get(groupPosition).getType()+".zip" ;
						zipPath = HD_PublicClass.RESOURCE_PATH+"/"+HD_PublicClass.CurrentLanguage+"/";
						net_address = HD_PublicClass.ADD_NET+"/SHOW/"+group.get(groupPosition).getType()+".zip";
						downLoad(net_address, save_native_dir, zipPath,handler);//下载zip文件并解压相关文件
					}

				}
			});

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

		class ViewHolders {
			GridView gv;
		}

		class ViewHolder {
			ImageView image;
			TextView tv_title;
		}

	}

	/**
	 * Feeds one chapter's grid. getItem returns the folder, and the item id is the position.
	 */
	class GrideAdapter extends BaseAdapter {
		private Context context;
		/**
		 * The path folders, autonums and names of one group's items, all of the same length.
		 */
		private List<String> paths;
		private List<String> autos;
		private List<String> names;

		GrideAdapter(Context context, List<String> paths,List<String> autos ,List<String> names) {
			this.context = context;
			this.paths = paths;
			this.autos = autos;
			this.names = names;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gride_item, null);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.gride_image);
				viewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.gride_tv);
				viewHolder.relay = (RelativeLayout) convertView.findViewById(R.id.relay);
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)viewHolder.relay.getLayoutParams(); //取控件relay当前的布局参数
				// Cells are square, a third of the screen width after 60 is taken off. A width of
				// 720 gives (720-60)/3 = 220, with integer division dropping any remainder.
				linearParams.height = (HD_PublicClass.SCREEN_WIDTH-60)/3;// 控件的高强制设成xx
				linearParams.width = (HD_PublicClass.SCREEN_WIDTH-60)/3;// 控件的宽强制设成xx
				viewHolder.relay.setLayoutParams(linearParams); //使设置好的布局参数应用到控件relay

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Bitmap btm;
			// Each cell shows <autonum>_icon.png from the item's folder, or database/default.png
			// when that icon is missing.
			File file = new File(HD_PublicClass.RESOURCE_PATH + "/"+paths.get(position) + "/"+autos.get(position) + "_icon.png");
			if (file.exists()) {
				btm = BitmapFactory.decodeFile(HD_PublicClass.RESOURCE_PATH + "/"+paths.get(position) + "/"+autos.get(position) + "_icon.png");
			} else {
				btm = BitmapFactory.decodeFile(HD_PublicClass.RESOURCE_PATH + "/database/default.png");
			}
			viewHolder.imageView.setImageBitmap(btm);
			viewHolder.tv_content.setText(names.get(position));


			return convertView;
		}
		class ViewHolder {
			ImageView imageView;
			RelativeLayout relay;
			TextView tv_content;
		}

	}
	/**
	 * On what 0, the handler refreshes the chapter list and opens the play screen with the values
	 * the last click stored. Other codes only get the default handling.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				Bundle bunder = new Bundle();
				bunder.putString("PATH", send_t);
				bunder.putString("TYPE",type);
				bunder.putString("POSITION",pos);
				bunder.putString("NAME", real_name);
				bunder.putInt("NUM", num);
				openActivity(HD_PLayActivity.class, bunder);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
