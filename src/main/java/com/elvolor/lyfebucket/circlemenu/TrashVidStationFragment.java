package com.elvolor.lyfebucket.circlemenu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.pojo.TrashGetSet;

import java.util.ArrayList;

/**
 * Tab for entries flagged "V". The views and adapter are static so setMyAdapter and setVisible can
 * be called without an instance; they refer to the last created view.
 */
public class TrashVidStationFragment extends Fragment {

	static GridView listViewNewsFeed;
	public static LinearLayout llCenterLayout;
	public static TrashLazy lazyVidStation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.trash_main, container, false);


		listViewNewsFeed = (GridView) rootView.findViewById(R.id.listViewNewsFeed);
		llCenterLayout = (LinearLayout) rootView.findViewById(R.id.llCenterLayout);

		// Message 4 refilters the current arrayListTrash, so changes to that list show up here.
		handlerVid = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				// message 4 reloads the vid station items
				if(msg.what==4){

					// The filtered list holds the same TrashGetSet objects as arrayListTrash, so
					// selection flags changed here are shared with the other tabs.
					listfilterLyfelettrash = new ArrayList<TrashGetSet>();
					for (int i = 0; i < TrashActivity.arrayListTrash.size(); i++) {
						if (TrashActivity.arrayListTrash.get(i).getFlag().equals("V")) {
							listfilterLyfelettrash.add(TrashActivity.arrayListTrash.get(i));
						}
					}

					lazyVidStation = new TrashLazy(TrashActivity.activity, listfilterLyfelettrash);
					listViewNewsFeed.setAdapter(lazyVidStation);
					try {
						setVisible(listfilterLyfelettrash.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return false;
			}
		});


		// Must run after the grid and llCenterLayout are looked up, because setMyAdapter uses
		// them.
		setMyAdapter();

		listViewNewsFeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				lazyVidStation.changeSelection(view,position);
				
			}
		});


		return rootView;

	}
	
	static Handler handlerVid;

	static ArrayList<TrashGetSet> listfilterLyfelettrash;
	/**
	 * Callable only after onCreateView has assigned the static views, and with a non-null
	 * arrayListTrash, since the loop reads it before the null check.
	 */
	public static void setMyAdapter(){
		
		listfilterLyfelettrash = new ArrayList<TrashGetSet>();
		for (int i = 0; i < TrashActivity.arrayListTrash.size(); i++) {
			if (TrashActivity.arrayListTrash.get(i).getFlag().equals("V")) {
				listfilterLyfelettrash.add(TrashActivity.arrayListTrash.get(i));
			}
		}

		// If the trash has entries but none is "V", an empty adapter is set and the empty layout
		// shows.
		if(TrashActivity.arrayListTrash!=null && TrashActivity.arrayListTrash.size()>0){

			lazyVidStation  = new TrashLazy(TrashActivity.activity, listfilterLyfelettrash);
			listViewNewsFeed.setAdapter(lazyVidStation);
		}
			// Runs even when no adapter was set, so an empty trash still shows llCenterLayout.
			try{
				setVisible(listfilterLyfelettrash.size());

			}catch(Exception e){
				e.printStackTrace();
			}

		
	}
	/**
	 * A size of 0 hides the grid and shows llCenterLayout; any positive size does the reverse.
	 */
	public static void setVisible(int size) {

		if (size > 0) {

			listViewNewsFeed.setVisibility(View.VISIBLE);
			llCenterLayout.setVisibility(View.GONE);
		} else {

			listViewNewsFeed.setVisibility(View.GONE);
			llCenterLayout.setVisibility(View.VISIBLE);
		}
	}


}
