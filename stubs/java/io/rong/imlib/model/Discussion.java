// Stand-in for the RongCloud IM library: a discussion (group chat) with its name, creator and members.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Discussion {

	private String id;
	private String name;
	private String creatorId;
	private ArrayList<String> memberIdList;

	public Discussion(String id, String name, String creatorId, List<String> memberIdList) {
		this.id = id;
		this.name = name;
		this.creatorId = creatorId;
		this.memberIdList = new ArrayList<String>(memberIdList);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public List<String> getMemberIdList() {
		return memberIdList;
	}
}
