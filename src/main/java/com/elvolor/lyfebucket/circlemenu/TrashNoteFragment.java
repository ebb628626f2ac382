/*
 * Shows the trash items flagged "N" in a grid. Its views and filtered list are kept per instance,
 * while lazyNote and handlerNote are static. onCreateView first refreshes the lyfelet tab, then
 * filters, installs the handler, attaches the adapter and picks which of the grid and the empty
 * panel shows. Sending what 2 to handlerNote repeats the filter on the current
 * TrashActivity.arrayListTrash.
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

public class TrashNoteFragment extends Fragment {

	GridView listViewNewsFeed;
	private LinearLayout llCenterLayout;
	public static TrashLazy lazyNote;
	ArrayList<TrashGetSet> listfilterLyfelettrash;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.trash_main, container, false);
		
		// Runs before this fragment's views are found, since it works on TrashLyfeletFragment's
		// static views and returns early if that tab has none.
		TrashLyfeletFragment.setMyAdapter();
		
		

		listViewNewsFeed = (GridView) rootView.findViewById(R.id.listViewNewsFeed);
		llCenterLayout = (LinearLayout) rootView.findViewById(R.id.llCenterLayout);

		
		// This loop reads arrayListTrash ahead of the null check further down, so the list must
		// already be non-null here.
		listfilterLyfelettrash = new ArrayList<TrashGetSet>();
		for (int i = 0; i < TrashActivity.arrayListTrash.size(); i++) {
			if (TrashActivity.arrayListTrash.get(i).getFlag().equals("N")) {
				listfilterLyfelettrash.add(TrashActivity.arrayListTrash.get(i));
			}
		}
		
		handlerNote = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				// message 2 reloads the note items
				if(msg.what==2){
					// A new list, so the adapter being replaced keeps the old filter result.
					listfilterLyfelettrash = new ArrayList<TrashGetSet>();
					for (int i = 0; i < TrashActivity.arrayListTrash.size(); i++) {
						if (TrashActivity.arrayListTrash.get(i).getFlag().equals("N")) {
							listfilterLyfelettrash.add(TrashActivity.arrayListTrash.get(i));
						}
					}
					lazyNote = new TrashLazy(TrashActivity.activity, listfilterLyfelettrash);
					listViewNewsFeed.setAdapter(lazyNote);
					try {
						setVisible(listfilterLyfelettrash.size());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				return false;
			}
		});

		// Gated on the whole trash list: with only "C" items, the adapter is still set to the
		// empty filter result and setVisible(0) shows the panel.
		if(TrashActivity.arrayListTrash!=null && TrashActivity.arrayListTrash.size()>0){
			lazyNote  = new TrashLazy(TrashActivity.activity, listfilterLyfelettrash);
			listViewNewsFeed.setAdapter(lazyNote);
		}
		
			try{
				setVisible(listfilterLyfelettrash.size());
			}catch(Exception e){
				e.printStackTrace();
			}
		
		
		
		// Clicks toggle selection through the most recent lazyNote, which the handler replaces on
		// each reload.
		listViewNewsFeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				lazyNote.changeSelection(view,position);
				
			}
		});
		
		

		return rootView;

	}
	
	private void setVisible(int size) {

		if (size > 0) {

			listViewNewsFeed.setVisibility(View.VISIBLE);
			llCenterLayout.setVisibility(View.GONE);
		} else {

			listViewNewsFeed.setVisibility(View.GONE);
			llCenterLayout.setVisibility(View.VISIBLE);
		}
	}
	
	static Handler handlerNote;


}
