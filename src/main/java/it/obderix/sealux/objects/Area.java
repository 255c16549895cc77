/*
 * Describes one area with its deck id, area id, textual settings, addresses and a comma-separated
 * group list. Values are set once through the constructor, except tid, which has a setter.
 * getGroups turns the group text into integers on each call.
 */
package it.obderix.sealux.objects;

public class Area {
	
	public static final int ID_UNDEFINED = -1;

	private int deckID;
	private int aid;
	private String type;
	private String description;
	private String URL;
	private String urca;
	private int tid;
	private String groups;
	private String gwiplist;
	private String gwnamelist;
	private String settings;
	private String imageUrl;

	public Area() {
		
	}
	
	/**
	 * The gateway name list comes before the ip list in the parameters, the reverse of the field
	 * order.
	 */
	public Area(int deckID, int aid, String type, String description, String URL, String urca, 
			int tid, String gwnamelist, String gwiplist, String settings, String imageUrl, String groups) {
		
		this.aid = aid;
		this.deckID = deckID;
		this.type = type;
		this.description = description;
		this.URL = URL;
		this.urca = urca;
		this.tid = tid;
		this.gwnamelist = gwnamelist;
		this.gwiplist = gwiplist;
		this.settings = settings;
		this.imageUrl = imageUrl;
		this.groups = groups;
	}
	
	public int getAreaId() {
		return aid;
	}
	
	public int getDeckId() {
		return deckID;
	}
	
	public String getDesc() {
		return description;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getSettings() {
		return settings;
	}
	
	public String getURL() {
		return URL;
	}
	
	public String getType() {
		return type;
	}
	
	public String getUrca() {
		return urca;
	}

	public String getGwnamelist() {
		return gwnamelist;
	}

	public String getGwiplist() {
		return gwiplist;
	}
	
	public int getTid(){
		return tid;
	}
	
	/**
	 * A null list is replaced by "-1" and stored, giving [-1]. "3,7" gives [3, 7]. Entries go
	 * through Integer.valueOf, so "3, 7" or an empty string throws NumberFormatException.
	 */
	public int [] getGroups(){
		if (groups == null){
			groups="-1";
		}
		String[] strings = groups.split(",");
		
		int intArray[] = new int[strings.length];
		for(int i = 0; i < strings.length; i++) {
		    intArray[i] = Integer.valueOf(strings[i]);
		}
		return intArray;
	}

	
	public void setTid(int tid) {
		this.tid = tid;
	}


}
