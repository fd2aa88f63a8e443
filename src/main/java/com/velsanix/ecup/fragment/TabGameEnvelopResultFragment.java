/*
 * Inflates fragment_game_envelop_result. Passing false leaves attaching to the fragment manager,
 * and the container supplies layout params only.
 */
package com.velsanix.ecup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsanix.ecup.R;

/**
 * 天下大乱: 抢到的红包
 */
public class TabGameEnvelopResultFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_game_envelop_result, container, false);
	}
}
