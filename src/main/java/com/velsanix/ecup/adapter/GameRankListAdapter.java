/*
 * Binds score entries to leaderboard rows, each showing a rank label, a nickname and a score. Rank
 * labels come from a separate string array that is read at the same position as the score list, so
 * the two must line up. Both can be replaced through setters, which only assign the field and do
 * not notify observers.
 */
package com.velsanix.ecup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsanix.ecup.R;
import com.velsanix.ecup.bean.WineGamePointResultVo.ScoreVo;

import java.util.ArrayList;

public class GameRankListAdapter extends BaseAdapter {

    private ArrayList<ScoreVo> scoreList;
    private Context mContext;
    /**
     * Rank text by row index; it needs at least as many entries as scoreList, or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] rankNoStrList;

    public ArrayList<ScoreVo> getScoreList() {
        return scoreList;
    }

    public void setScoreList(ArrayList<ScoreVo> scoreList) {
        this.scoreList = scoreList;
    }

    public String[] getRankNoStrList() {
        return rankNoStrList;
    }

    public void setRankNoStrList(String[] rankNoStrList) {
        this.rankNoStrList = rankNoStrList;
    }

    public GameRankListAdapter(ArrayList<ScoreVo> scoreList,
                               String[] rankNoStrList, Context mContext) {
        this.scoreList = scoreList;
        this.rankNoStrList = rankNoStrList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return scoreList.size();
    }

    @Override
    public Object getItem(int position) {
        return scoreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same id belongs to a different entry once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View mView, ViewGroup parent) {

        ViewHolder mViewHolder;
        ScoreVo mScoreVo = scoreList.get(position);

        // Views are inflated and looked up only for a fresh row; a recycled row returns its holder
        // through the view tag.
        if (mView == null) {
            mViewHolder = new ViewHolder();
            mView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_cookie_wine_rank_list, null, false);
            mViewHolder.mScoreNoTv = (TextView) mView
                    .findViewById(R.id.cookie_game_rank_no_tv);
            mViewHolder.mScoreNickTv = (TextView) mView
                    .findViewById(R.id.cookie_game_rank_nick_tv);
            mViewHolder.mScoreValTv = (TextView) mView
                    .findViewById(R.id.cookie_game_rank_score_value_tv);

            mView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) mView.getTag();
        }

        mViewHolder.mScoreNoTv.setText(rankNoStrList[position]);
        mViewHolder.mScoreNickTv.setText(mScoreVo.getNick());
        // The value is turned into text and gets a 分 suffix, so a value of 95 shows as 95分.
        mViewHolder.mScoreValTv.setText(new StringBuilder(String.valueOf(mScoreVo.getVal())).append("分").toString());
        return mView;
    }

    class ViewHolder {
        TextView mScoreNoTv;
        TextView mScoreNickTv;
        TextView mScoreValTv;
    }

}
