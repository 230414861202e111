/*
 * Lists trailer entries read from a language-specific table of the main database, each with an
 * optional .png thumbnail, and opens the detail screen for a tapped row. onCreate opens the
 * database only when the file at DATABASE_PATH exists, fills listdata through getList and binds it
 * to an ImageAdapter. The row click passes only the row count and the tapped index.
 */
package com.smart.qin;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.adapter.ImageAdapter;
import com.smart.base.BaseActivity;
import com.smart.database.HDmain_DataBase;
import com.smart.publics.HD_PublicClass;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HD_Trailer extends BaseActivity {
    private ListView list;
    private ImageView but_back;
    private TextView tv_title;
    private HDmain_DataBase mDatabase;
    private ImageAdapter adapter;
    private Cursor mcursor;
    /**
     * A new map is assigned for each cursor row, so rows never share one map even though the field
     * is reused.
     */
    private Map<String, Object>  item;

    /**
     * Filled once in onCreate; its indexes match the ListView positions sent on click.
     */
    private ArrayList<Map<String,Object>> listdata=new ArrayList<Map<String,Object>>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_trailer);
        init();
        File file= new File(HD_PublicClass.DATABASE_PATH);
        // When the database file is missing, no adapter is set, so the list stays empty and the
        // click listener never fires.
        if(file.exists()){
            HD_PublicClass.Open_Database(mDatabase,HD_PublicClass.DATABASE_PATH);
            getList(listdata);
            // Key i of the array fills view i of the array; "Type" is stored in each row but not
            // shown.
            adapter=new ImageAdapter(this,listdata,
                    R.layout.hd_voice_type_listitem,new String[]{"EName","Image","Start","Time","Address"},
                    new int[]{R.id.hd_tv1,R.id.ImageView01,R.id.hd_tv2,R.id.hd_tv3,R.id.hd_tv4});
            list.setAdapter(adapter);
        }
        else
            showShortToast(R.string.app_none);
        //返回
        but_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //列表item
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent it=new Intent(HD_Trailer.this,HD_TrialerActivity.class);
                it.putExtra("NUM", listdata.size());
                // The ListView position equals the row's index in listdata, because the adapter is
                // built from that list in order.
                it.putExtra("POSITION", position);
                startActivity(it);
                overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
            }
        });

    }
    //init
    void init(){
        list=(ListView)findViewById(R.id.list);
        but_back=(ImageView)findViewById(R.id.top_back);
        tv_title=(TextView)findViewById(R.id.top_title);
        mDatabase=new HDmain_DataBase();
        tv_title.setText(R.string.app_trailer);
    }


    /**
     * Reads from the table named by the current language plus "_Trailer"; with language "cn" that
     * is "cn_Trailer". Columns 0 to 4 fill EName, Start, Time, Address and Type. Column 4 also
     * names the thumbnail show<col4>.png. A null cursor shows a toast and leaves listdata
     * unchanged.
     */
    private void getList(ArrayList<Map<String, Object>> listdata) {
        mcursor=mDatabase.GetVoiceUtil(HD_PublicClass.CurrentLanguage+"_Trailer");
        if(mcursor!=null) {
            while (mcursor.moveToNext()) {
                item = new HashMap<String, Object>();
                File file = new File(HD_PublicClass.RESOURCE_PATH+"/database/show" + mcursor.getString(4).toString() + ".png");
                // A row whose thumbnail file is missing gets no "Image" key at all.
                if (file.exists()) {
                    item.put("Image", BitmapFactory.decodeFile(HD_PublicClass.RESOURCE_PATH+"/database/show" + mcursor.getString(4).toString() + ".png"));
                }
                item.put("EName", mcursor.getString(0).toString());
                item.put("Start", mcursor.getString(1).toString());
                item.put("Time", mcursor.getString(2).toString());
                item.put("Address", mcursor.getString(3).toString());
                item.put("Type", mcursor.getString(4).toString());
                listdata.add(item);
            }
            // The cursor is closed only after every row has been copied into listdata.
            mcursor.close();
        }
        else
        {
            showShortToast(R.string.app_none);
        }
    }

}
