/*
 * Shows the trash items flagged "B" or "L" in a grid, with the grid, empty panel, adapter and
 * filtered list all in public static fields. TrashAllFragment and TrashNoteFragment call the
 * static setMyAdapter from their own onCreateView to refresh this tab, and it returns early until
 * this fragment's view exists. handlerLyfelet rebuilds the same filter on what 1. Because the
 * fields are static, every later call updates the most recently created view.
 */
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

public class TrashLyfeletFragment extends Fragment {

	public static GridView listViewNewsFeed;
	public static LinearLayout llCenterLayout;
	public static TrashLazy lazyLyfelet;
	public static ArrayList<TrashGetSet> listfilterLyfelettrash;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.trash_main, container, false);
		


		listViewNewsFeed = (GridView) rootView.findViewById(R.id.listViewNewsFeed);
		llCenterLayout = (LinearLayout) rootView.findViewById(R.id.llCenterLayout);

		
		handlerLyfelet = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				// message 1 reloads the lyfelet items
				if(msg.what==1){

					// Both "B" and "L" count, matching TrashLazy, which gives them one lyfelet
					// icon.
					listfilterLyfelettrash = new ArrayList<TrashGetSet>();
					for (int i = 0; i < TrashActivity.arrayListTrash.size(); i++) {
						if (TrashActivity.arrayListTrash.get(i).getFlag().equals("B")
								|| TrashActivity.arrayListTrash.get(i).getFlag().equals("L")) {
							listfilterLyfelettrash.add(TrashActivity.arrayListTrash.get(i));
						}
					}

					lazyLyfelet = new TrashLazy(TrashActivity.activity, listfilterLyfelettrash);
					listViewNewsFeed.setAdapter(lazyLyfelet);
					try {
						setVisible(listfilterLyfelettrash.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return false;
			}
		});

		
		
		// Fills the grid at once; listViewNewsFeed is assigned just above, so the guard in
		// setMyAdapter passes.
		setMyAdapter();
		
		listViewNewsFeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Uses whichever lazyLyfelet was built last, by setMyAdapter or by the handler.
				lazyLyfelet.changeSelection(view,position);
				
			}
		});

		

		return rootView;

	}
	
	
	/**
	 * Does nothing until onCreateView has assigned the static views (that call fills the tab).
	 * Needs a non-null arrayListTrash, since the loop reads it before the null check.
	 */
	public static void setMyAdapter(){
		if (listViewNewsFeed == null)
			return;

		listfilterLyfelettrash = new ArrayList<TrashGetSet>();
		for (int i = 0; i < TrashActivity.arrayListTrash.size(); i++) {
			if (TrashActivity.arrayListTrash.get(i).getFlag().equals("B")
					|| TrashActivity.arrayListTrash.get(i).getFlag().equals("L")) {
				listfilterLyfelettrash.add(TrashActivity.arrayListTrash.get(i));
			}
		}

		// The check is on the whole trash list. With only "N" items, the grid still gets an empty
		// adapter and setVisible(0) shows the panel. An empty trash keeps the old adapter but
		// still hides the grid.
		if(TrashActivity.arrayListTrash!=null && TrashActivity.arrayListTrash.size()>0){
			lazyLyfelet  = new TrashLazy(TrashActivity.activity, listfilterLyfelettrash) ;
			listViewNewsFeed.setAdapter(lazyLyfelet);
		}
			try{
				setVisible(listfilterLyfelettrash.size());

			}catch(Exception e){
				e.printStackTrace();
			}
	
	}
	
	/**
	 * Static so that outside callers of setMyAdapter reach it; a size of 2 shows the grid and 0
	 * shows the panel.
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
	
	static Handler handlerLyfelet ;

}
