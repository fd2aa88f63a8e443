/*
 * Inflates fragment_game_player without attaching it. The fragment manager adds the returned view,
 * and the container supplies layout params only.
 */
package com.velsanix.ecup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsanix.ecup.R;

/**
 * 天下大乱: 参与者等待页, 玩家位置由RedEnvelopeGameActivity填写
 */
public class TabPlayerGameFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_game_player, container, false);
	}
}
