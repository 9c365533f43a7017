package com.welravio.app.digitalcity.fragment;

/**
 * Use a Fragment to show the content list.
 * 
 */

public class PaikeListContentFragment extends PostListContentFragment {

	/**
	 * This list overrides the like action with nothing, so likes do nothing here.
	 */
	@Override
	public void likePost(int index,String summaryId, String type) {
		// Likes are not handled in this list.
	}

}
