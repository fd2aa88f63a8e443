/*
 * Outgoing score upload built by the caller, who sets method, seq and a DataVo with token, score
 * and times, then sends it. It has setters only, and score and times are strings, so numbers must
 * be converted first.
 */
package com.velsanix.ecup.bean;

/**
 * 碰杯游戏上传分数的 socket 请求: {method, seq, data{token, score, times}}
 */
public class WineGameScoreUpdateVo {
	private String method;
	private String seq;
	private DataVo data;

	public void setMethod(String method) {
		this.method = method;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public void setData(DataVo data) {
		this.data = data;
	}

	public static class DataVo {
		private String token;
		private String score;
		private String times;

		public void setToken(String token) {
			this.token = token;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public void setTimes(String times) {
			this.times = times;
		}
	}
}
