/*
 * Plain data holder for one shop-list entry: ids, title, price, timestamps, status flags, picture,
 * SEO text, price type and location fields, each behind a getter and setter with no checks.
 */
package com.gartelor.fav;

public class FavShopListDetail {
    private int shopid;
    private int mid;
    /**
     * Exposed through getSstatus and setSstatus rather than through accessors named after the
     * field.
     */
    private int fstatus;
    private int favid;
    private int brandid;
    private int category;
    private String title;
    /**
     * The only boxed number: it stays null when never set, while the int fields default to 0, so
     * unboxing an unset price throws NullPointerException.
     */
    private Double price;
    /**
     * Timestamps are kept as strings and never parsed here.
     */
    private String addtime;
    private String edittime;
    private int isgood;
    private int status;
    private String pic;
    private String seotitle;
    private String seokeywords;
    private String seodescription;
    /**
     * Kept as a string, so comparisons must use string values rather than numbers.
     */
    private String pricetype;
    private String subject;
    private String map_column;
    private String map_row;
    /**
     * cityid, areaid and hits are strings while the id fields above are ints, so callers must
     * convert before comparing them.
     */
    private String cityid;
    private String areaid;
    private String hits;

    public int getShopid(){
		return shopid;
	}
	public void setShopid(int shopid){
		this.shopid=shopid;
	}
	public int getMid(){
		return mid;
	}
	public void setMid(int mid){
		this.mid=mid;
	}
    public int getSstatus(){
		return fstatus;
	}
	public void setSstatus(int fstatus){
		this.fstatus=fstatus;
	}
	public int getFavid(){
		return favid;
	}
	public void setFavid(int favid){
		this.favid=favid;
	}
	
	/**
	 * Accessors from here on keep the field's lowercase spelling, e.g. getbrandid rather than
	 * getBrandid.
	 */
	public int getbrandid(){
		return brandid;
	}
	public void setbrandid(int brandid){
		this.brandid=brandid;
	}
	
	public int getcategory(){
		return category;
	}
	public void setcategory(int category){
		this.category=category;
	}
	
	public String gettitle(){
		return title;
	}
	public void settitle(String title){
		this.title=title;
	}
	
	public Double getprice(){
		return price;
	}
	public void setprice(Double price){
		this.price=price;
	}
	
	public String getaddtime(){
		return addtime;
	}
	public void setaddtime(String addtime){
		this.addtime=addtime;
	}
	
	public String getedittime(){
		return edittime;
	}
	public void setedittime(String edittime){
		this.edittime=edittime;
	}
	
	public int getisgood(){
		return isgood;
	}
	public void setisgood(int isgood){
		this.isgood=isgood;
	}
	
	public int getstatus(){
		return status;
	}
	public void setstatus(int status){
		this.status=status;
	}
	
	public String getpic(){
		return pic;
	}
	public void setpic(String pic){
		this.pic=pic;
	}
	
	public String getseotitle(){
		return seotitle;
	}
	public void setseotitle(String seotitle){
		this.seotitle=seotitle;
	}
	
	public String getseokeywords(){
		return seokeywords;
	}
	public void setseokeywords(String seokeywords){
		this.seokeywords=seokeywords;
	}
	
	public String getseodescription(){
		return seodescription;
	}
	public void setseodescription(String seodescription){
		this.seodescription=seodescription;
	}
	
	public String getpricetype(){
		return pricetype;
	}
	public void setpricetype(String pricetype){
		this.pricetype=pricetype;
	}
	
	public String getsubject(){
		return subject;
	}
	public void setsubject(String subject){
		this.subject=subject;
	}
	
   	/**
   	 * The accessor keeps the underscore of the field name, as in getmap_column.
   	 */
   	public String getmap_column(){
		return map_column;
	}
	public void setmap_column(String map_column){
		this.map_column=map_column;
	}
	
   	public String getmap_row(){
		return map_row;
	}
	public void setmap_row(String map_row){
		this.map_row=map_row;
	}
	
   	public String getcityid(){
		return cityid;
	}
	public void setcityid(String cityid){
		this.cityid=cityid;
	}
	
   	public String getareaid(){
		return areaid;
	}
	public void setareaid(String areaid){
		this.areaid=areaid;
	}
	
   	public String gethits(){
		return hits;
	}
	public void sethits(String hits){
		this.hits=hits;
	}
}
