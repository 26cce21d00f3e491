/*
 * Mutable holder for the data of a posted message: post and reply ids, author display fields,
 * floor number, titles and a type code. Each field is read and written through a plain getter and
 * setter with no checks. Nothing here parses input or derives a value, so whatever fills the bean
 * sets each field directly.
 */
package com.norvatix.app.bean;

/**
 * 
 * 发帖信息box类
 * 
 */
@SuppressWarnings("serial")
public class BlogMessBean extends BaseBean {

	private int rmid;
	/**
	 * Set to 0 explicitly, the same as the int default, so a bean never given a thread id reports
	 * 0; rid, fmuid and cid follow the same rule, and rmid also defaults to 0.
	 */
	private int tid = 0; // 发帖成功tid
	private int rid = 0; // 回帖成功rid
	private String fmnick;
	private String fmllevel;
	private String pubtime;
	private int fmvip;
	private int fmloft; // 楼层
	private String totitle;
	private String fmtitle;
	private String fmlogo;
	private int fmuid = 0;
	private int cid = 0;
	private int type;

	public int getRmid() {
		return rmid;
	}

	public void setRmid(int rmid) {
		this.rmid = rmid;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getFmnick() {
		return fmnick;
	}

	public void setFmnick(String fmnick) {
		this.fmnick = fmnick;
	}

	public String getFmllevel() {
		return fmllevel;
	}

	public void setFmllevel(String fmllevel) {
		this.fmllevel = fmllevel;
	}

	public String getPubtime() {
		return pubtime;
	}

	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}

	public int getFmvip() {
		return fmvip;
	}

	public void setFmvip(int fmvip) {
		this.fmvip = fmvip;
	}

	public int getFmloft() {
		return fmloft;
	}

	public void setFmloft(int fmloft) {
		this.fmloft = fmloft;
	}

	public String getTotitle() {
		return totitle;
	}

	public void setTotitle(String totitle) {
		this.totitle = totitle;
	}

	public String getFmtitle() {
		return fmtitle;
	}

	public void setFmtitle(String fmtitle) {
		this.fmtitle = fmtitle;
	}

	public String getFmlogo() {
		return fmlogo;
	}

	public void setFmlogo(String fmlogo) {
		this.fmlogo = fmlogo;
	}

	public int getFmuid() {
		return fmuid;
	}

	public void setFmuid(int fmuid) {
		this.fmuid = fmuid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
