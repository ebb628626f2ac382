package com.elvolor.lyfebucket;

/**
 * One entry of a QuickAction popup: the id reported when it is clicked and the title shown.
 */
public class ActionItem {

	private int actionId;
	private String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
