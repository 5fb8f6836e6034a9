/*
 * SQLite storage for a music app, with five tables: a song catalogue, favourites and recently
 * played (all three with the same columns), a list of named records, and a device list keyed by
 * uid. Every public method first opens the writable database if the shared field db is still null,
 * then runs one insert, update, delete or query. Query methods copy each cursor row into a bean or
 * a list of beans. Music rows are found by their number column and device rows by uid; the
 * autoincrement id is never used to select. At schema version 1, an upgrade drops every table and
 * rebuilds it, so all stored rows are lost.
 */
package com.belrivia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belrivia.bean.MusicDevelopInfoBean;
import com.belrivia.bean.MusicRecords;
import com.belrivia.bean.SearchDevice;

import java.util.ArrayList;

/**
 * The constructor does not open the file. The first method that needs data opens it through
 * getWritableDatabase, and that call also runs onCreate when the file does not yet exist.
 */
public class MyDBHelper extends SQLiteOpenHelper{
	/**
	 * Shared connection for every method. It is set either in onCreate or on first use by the
	 * lazy-open check. After that the same instance is reused for the life of this helper and is
	 * never closed here.
	 */
	private SQLiteDatabase db;
	public static final String DB_NAME="julong.db";//数据库名称
	private static final String TABLE_MUSICS="musicslist";
	private static final String TABLE_RECORDS="musicsrecords";
	private static final String TABLE_LOVE="musiclove";
	private static final String TABLE_RECENTLY="musicrecently";
	private static final String TABLE_DEVICE="deivce";
	/**
	 * The flag columns iscollect, isplay and isrecently are text, so a flag holds whatever string
	 * the caller passes to the update methods. number is the song index that every number=?
	 * lookup, update and delete below matches on.
	 */
	private static final String CREATE_TABLE_MUSICS=" create table "+TABLE_MUSICS+" (id integer primary key autoincrement, number integer,classes text, type text, groups text, name text, singer text ,pic integer,  iscollect text, isplay text, isrecently text) ";
	private static final String CREATE_TABLE_RECORDS=" create table "+TABLE_RECORDS+" (id integer primary key autoincrement,number integer, name text) ";
	/**
	 * Same column layout as the songs table, so the same row-to-bean copying code serves all three
	 * music tables.
	 */
	private static final String CREATE_TABLE_LOVE=" create table "+TABLE_LOVE+" (id integer primary key autoincrement, number integer,classes text, type text, groups text, name text, singer text ,pic integer,  iscollect text, isplay text, isrecently text) ";
	private static final String CREATE_TABLE_RECENTLY=" create table "+TABLE_RECENTLY+" (id integer primary key autoincrement, number integer,classes text, type text, groups text, name text, singer text ,pic integer,  iscollect text, isplay text, isrecently text) ";
	/**
	 * Nothing makes uid unique, so adding the same uid twice gives two rows. The uid-keyed updates
	 * and deletes below then act on both rows.
	 */
	private static final String CREATE_TABLE_DEVICE=" create table "+TABLE_DEVICE+" (id integer primary key autoincrement, name text, uid text,pass text) ";
	public MyDBHelper(Context context) {
		// Version 1 is passed to the framework. Raising this number makes the framework call
		// onUpgrade on existing installs.
		super(context, DB_NAME, null, 1);
	}
	//创建表
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Keeps the connection the framework passes in while creating the file, so later calls
		// skip the lazy open.
		this.db=db;
		// The tables have no foreign keys, so the order of these five statements does not matter.
		db.execSQL(CREATE_TABLE_MUSICS);
		db.execSQL(CREATE_TABLE_RECORDS);
		db.execSQL(CREATE_TABLE_LOVE);
		db.execSQL(CREATE_TABLE_RECENTLY);
		db.execSQL(CREATE_TABLE_DEVICE);
	}
	 /*
	  * 增加记录
	  */
	public void addRecords(ContentValues values){
		// The same lazy-open check begins every method. It is what lets callers use any method
		// first, without a separate open step.
		if(db==null)
		{
			db=getWritableDatabase();
		}
		// The values keys must match the column names number and name. The row id or -1 that
		// insert returns is ignored, so a failed insert goes unseen.
		db.insert(TABLE_RECORDS, null, values);
	}
	public void addDevice(ContentValues values){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		// Expects the keys name, uid and pass.
		db.insert(TABLE_DEVICE, null, values);
	}
	/**
	 * Replaces the uid of every row whose uid equals olduid. If no row matches, nothing changes
	 * and no error is raised.
	 */
	public void updateDevice(String olduid,String uid){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		ContentValues cv = new ContentValues(); 
		cv.put("uid",uid);
		String[] args = {olduid};
		db.update(TABLE_DEVICE, cv, "uid=?", args); 
	}
	public void addMusic(ContentValues values){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		db.insert(TABLE_MUSICS, null, values);
	}
	/**
	 * The text index is bound against the integer number column. SQLite's column affinity turns
	 * the text into a number, so "7" matches the row stored with number 7.
	 */
	public void updateIsPlayByMusicIndex(String isplay,String index){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		ContentValues cv = new ContentValues(); 
		cv.put("isplay",isplay);
		String[] args = {index};
		// Every songs row that shares this number is updated, not only the first one.
		db.update(TABLE_MUSICS, cv, "number=?", args); 
	}
	public void updateIsCollectByMusicIndex(String isCollect,String index){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		ContentValues cv = new ContentValues(); 
		cv.put("iscollect",isCollect);
		String[] args = {index};
		db.update(TABLE_MUSICS, cv, "number=?", args); 
	}
	/**
	 * Only the recently played table changes here. The same song's row in the catalogue keeps its
	 * own iscollect value until updateIsCollectByMusicIndex is also called.
	 */
	public void updateIsCollectByRecentlyIndex(String isCollect,String index){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		ContentValues cv = new ContentValues(); 
		cv.put("iscollect",isCollect);
		String[] args = {index};
		db.update(TABLE_RECENTLY, cv, "number=?", args); 
	}
	/**
	 * Always returns a new bean, never null. If no row matches, the bean keeps its default field
	 * values. If several rows share the number, each pass of the loop overwrites the bean, so the
	 * last row wins: with two rows numbered 3, the second row's fields are returned.
	 */
	public MusicDevelopInfoBean getMusicByindex(String index){
		String filter="number=?";
		if(db==null)
		{
			db=getWritableDatabase();
		}
		Cursor cur=db.query(TABLE_MUSICS, null, filter, new String[]{String.valueOf(index)}, null, null, null);
		MusicDevelopInfoBean music=new MusicDevelopInfoBean();
		// On an empty cursor moveToFirst leaves the position after the last row, so the loop body
		// never runs.
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			int id=cur.getInt(cur.getColumnIndex("id"));
			int number=cur.getInt(cur.getColumnIndex("number"));
			int pic=cur.getInt(cur.getColumnIndex("pic"));
			String classes=cur.getString(cur.getColumnIndex("classes"));
			String type=cur.getString(cur.getColumnIndex("type"));
			String group=cur.getString(cur.getColumnIndex("groups"));
			String name=cur.getString(cur.getColumnIndex("name"));
			String singer=cur.getString(cur.getColumnIndex("singer"));
			String iscollect=cur.getString(cur.getColumnIndex("iscollect"));
			String isplay=cur.getString(cur.getColumnIndex("isplay"));
			String isrecently=cur.getString(cur.getColumnIndex("isrecently"));
			music.setId(id);
			music.setNumber(number);
			music.setPic(pic);
			music.setClasses(classes);
			music.setType(type);
			music.setGroup(group);
			music.setName(name);
			music.setSinger(singer);
			music.setIscollect(iscollect);
			music.setIsplay(isplay);
			music.setIsrecently(isrecently);
			cur.moveToNext();
		}
		cur.close();		
		return music;
	}
	/**
	 * Same single-row lookup as getMusicByindex but on the favourites table, with the same rules:
	 * a blank bean when nothing matches, and the last match when several do.
	 */
	public MusicDevelopInfoBean getLoveMusicByindex(String index){
		String filter="number=?";
		if(db==null)
		{
			db=getWritableDatabase();
		}
		Cursor cur=db.query(TABLE_LOVE, null, filter, new String[]{String.valueOf(index)}, null, null, null);
		MusicDevelopInfoBean music=new MusicDevelopInfoBean();
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			int id=cur.getInt(cur.getColumnIndex("id"));
			int number=cur.getInt(cur.getColumnIndex("number"));
			int pic=cur.getInt(cur.getColumnIndex("pic"));
			String classes=cur.getString(cur.getColumnIndex("classes"));
			String type=cur.getString(cur.getColumnIndex("type"));
			String group=cur.getString(cur.getColumnIndex("groups"));
			String name=cur.getString(cur.getColumnIndex("name"));
			String singer=cur.getString(cur.getColumnIndex("singer"));
			String iscollect=cur.getString(cur.getColumnIndex("iscollect"));
			String isplay=cur.getString(cur.getColumnIndex("isplay"));
			String isrecently=cur.getString(cur.getColumnIndex("isrecently"));
			music.setId(id);
			music.setNumber(number);
			music.setPic(pic);
			music.setClasses(classes);
			music.setType(type);
			music.setGroup(group);
			music.setName(name);
			music.setSinger(singer);
			music.setIscollect(iscollect);
			music.setIsplay(isplay);
			music.setIsrecently(isrecently);
			cur.moveToNext();
		}
		cur.close();		
		return music;
	}
	/**
	 * Same single-row lookup on the recently played table.
	 */
	public MusicDevelopInfoBean getReceltyMusicByindex(String index){
		String filter="number=?";
		if(db==null)
		{
			db=getWritableDatabase();
		}
		Cursor cur=db.query(TABLE_RECENTLY, null, filter, new String[]{String.valueOf(index)}, null, null, null);
		MusicDevelopInfoBean music=new MusicDevelopInfoBean();
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			int id=cur.getInt(cur.getColumnIndex("id"));
			int number=cur.getInt(cur.getColumnIndex("number"));
			int pic=cur.getInt(cur.getColumnIndex("pic"));
			String classes=cur.getString(cur.getColumnIndex("classes"));
			String type=cur.getString(cur.getColumnIndex("type"));
			String group=cur.getString(cur.getColumnIndex("groups"));
			String name=cur.getString(cur.getColumnIndex("name"));
			String singer=cur.getString(cur.getColumnIndex("singer"));
			String iscollect=cur.getString(cur.getColumnIndex("iscollect"));
			String isplay=cur.getString(cur.getColumnIndex("isplay"));
			String isrecently=cur.getString(cur.getColumnIndex("isrecently"));
			music.setId(id);
			music.setNumber(number);
			music.setPic(pic);
			music.setClasses(classes);
			music.setType(type);
			music.setGroup(group);
			music.setName(name);
			music.setSinger(singer);
			music.setIscollect(iscollect);
			music.setIsplay(isplay);
			music.setIsrecently(isrecently);
			cur.moveToNext();
		}
		cur.close();		
		return music;
	}
	/*
	 * 按名字查询记录是否存在
	 */
	public boolean getRecrodsByName(String name){
		String filter="name = ?";
		if(db==null)
		{
			db=getWritableDatabase();
		}
		Cursor cur=db.query(TABLE_RECORDS, null, filter, new String[]{String.valueOf(name)}, null, null, null);
		// From the cursor's starting position before the first row, moveToNext returns true only
		// if at least one row matched, which is all the caller needs to know.
		boolean found=cur.moveToNext();
		cur.close();
		return found;
	}
	/*
	 * 按条件查询全部音乐
	 */
	public ArrayList<MusicDevelopInfoBean> getMusicByid(int mclasses,int mtype,int mgroup){
		// The three ints are written straight into the SQL text as quoted literals: 1, 2 and 3
		// give classes='1' and type='2' and groups='3'. Because those columns are text, stored
		// values must be the plain decimal strings.
		String filter="classes="+"'"+mclasses+"'"+" and "+"type="+"'"+mtype+"'"+" and "+"groups="+"'"+mgroup+"'";
		if(db==null)
		{
			db=getWritableDatabase();
		}
		Cursor cur=db.query(TABLE_MUSICS, null, filter, null, null, null, null);
		// A new bean is created for each row so list entries do not share one object. With no
		// ORDER BY, the list follows the order SQLite returns the rows in.
		ArrayList<MusicDevelopInfoBean> temp=new ArrayList<MusicDevelopInfoBean>();
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			int id=cur.getInt(cur.getColumnIndex("id"));
			int number=cur.getInt(cur.getColumnIndex("number"));
			int pic=cur.getInt(cur.getColumnIndex("pic"));
			String classes=cur.getString(cur.getColumnIndex("classes"));
			String type=cur.getString(cur.getColumnIndex("type"));
			String group=cur.getString(cur.getColumnIndex("groups"));
			String name=cur.getString(cur.getColumnIndex("name"));
			String singer=cur.getString(cur.getColumnIndex("singer"));
			String iscollect=cur.getString(cur.getColumnIndex("iscollect"));
			String isplay=cur.getString(cur.getColumnIndex("isplay"));
			String isrecently=cur.getString(cur.getColumnIndex("isrecently"));
			MusicDevelopInfoBean music=new MusicDevelopInfoBean();
			music.setId(id);
			music.setNumber(number);
			music.setPic(pic);
			music.setClasses(classes);
			music.setType(type);
			music.setGroup(group);
			music.setName(name);
			music.setSinger(singer);
			music.setIscollect(iscollect);
			music.setIsplay(isplay);
			music.setIsrecently(isrecently);
			temp.add(music);
			cur.moveToNext();
		}
		cur.close();		
		return temp;
	}
	/*
	 * 按歌曲名字模糊查询
	 */
	public ArrayList<MusicDevelopInfoBean> getMusicByName(String names){
		String filter="name like ?";
		if(db==null)
		{
			db=getWritableDatabase();
		}
		// Wrapping the term in % gives a substring match, so "love" finds any name that contains
		// it. SQLite's LIKE ignores ASCII letter case. A % or _ in the term acts as a wildcard,
		// and an empty term gives "%%", which matches every non-null name.
		Cursor cur=db.query(TABLE_MUSICS, null, filter, new String[]{"%"+names+"%"}, null, null, null);
		ArrayList<MusicDevelopInfoBean> temp=new ArrayList<MusicDevelopInfoBean>();
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			int id=cur.getInt(cur.getColumnIndex("id"));
			int number=cur.getInt(cur.getColumnIndex("number"));
			int pic=cur.getInt(cur.getColumnIndex("pic"));
			String classes=cur.getString(cur.getColumnIndex("classes"));
			String type=cur.getString(cur.getColumnIndex("type"));
			String group=cur.getString(cur.getColumnIndex("groups"));
			String name=cur.getString(cur.getColumnIndex("name"));
			String singer=cur.getString(cur.getColumnIndex("singer"));
			String iscollect=cur.getString(cur.getColumnIndex("iscollect"));
			String isplay=cur.getString(cur.getColumnIndex("isplay"));
			String isrecently=cur.getString(cur.getColumnIndex("isrecently"));
			MusicDevelopInfoBean music=new MusicDevelopInfoBean();
			music.setId(id);
			music.setNumber(number);
			music.setPic(pic);
			music.setClasses(classes);
			music.setType(type);
			music.setGroup(group);
			music.setName(name);
			music.setSinger(singer);
			music.setIscollect(iscollect);
			music.setIsplay(isplay);
			music.setIsrecently(isrecently);
			temp.add(music);
			cur.moveToNext();
		}
		cur.close();		
		return temp;
	}
	/*
	 * 按歌曲名字精确查询
	 */
	public ArrayList<MusicDevelopInfoBean> getMusicBySearchName(String names){
		// Exact, case-sensitive equality, unlike the LIKE search above, so "Love" does not find
		// "love".
		String filter="name =?";
		if(db==null)
		{
			db=getWritableDatabase();
		}
		Cursor cur=db.query(TABLE_MUSICS, null, filter, new String[]{String.valueOf(names)}, null, null, null);
		ArrayList<MusicDevelopInfoBean> temp=new ArrayList<MusicDevelopInfoBean>();
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			int id=cur.getInt(cur.getColumnIndex("id"));
			int number=cur.getInt(cur.getColumnIndex("number"));
			int pic=cur.getInt(cur.getColumnIndex("pic"));
			String classes=cur.getString(cur.getColumnIndex("classes"));
			String type=cur.getString(cur.getColumnIndex("type"));
			String group=cur.getString(cur.getColumnIndex("groups"));
			String name=cur.getString(cur.getColumnIndex("name"));
			String singer=cur.getString(cur.getColumnIndex("singer"));
			String iscollect=cur.getString(cur.getColumnIndex("iscollect"));
			String isplay=cur.getString(cur.getColumnIndex("isplay"));
			String isrecently=cur.getString(cur.getColumnIndex("isrecently"));
			MusicDevelopInfoBean music=new MusicDevelopInfoBean();
			music.setId(id);
			music.setNumber(number);
			music.setPic(pic);
			music.setClasses(classes);
			music.setType(type);
			music.setGroup(group);
			music.setName(name);
			music.setSinger(singer);
			music.setIscollect(iscollect);
			music.setIsplay(isplay);
			music.setIsrecently(isrecently);
			temp.add(music);
			cur.moveToNext();
		}
		cur.close();		
		return temp;
	}
	/*
	 * 查询全部
	 */
	public ArrayList<MusicDevelopInfoBean> getAllMusic(){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		// No filter, so every catalogue row is loaded into memory in one list.
		Cursor cur=db.query(TABLE_MUSICS, null, null, null, null, null, null);
		ArrayList<MusicDevelopInfoBean> temp=new ArrayList<MusicDevelopInfoBean>();
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			int id=cur.getInt(cur.getColumnIndex("id"));
			int number=cur.getInt(cur.getColumnIndex("number"));
			int pic=cur.getInt(cur.getColumnIndex("pic"));
			String classes=cur.getString(cur.getColumnIndex("classes"));
			String type=cur.getString(cur.getColumnIndex("type"));
			String group=cur.getString(cur.getColumnIndex("groups"));
			String name=cur.getString(cur.getColumnIndex("name"));
			String singer=cur.getString(cur.getColumnIndex("singer"));
			String iscollect=cur.getString(cur.getColumnIndex("iscollect"));
			String isplay=cur.getString(cur.getColumnIndex("isplay"));
			String isrecently=cur.getString(cur.getColumnIndex("isrecently"));
			MusicDevelopInfoBean music=new MusicDevelopInfoBean();
			music.setId(id);
			music.setNumber(number);
			music.setPic(pic);
			music.setClasses(classes);
			music.setType(type);
			music.setGroup(group);
			music.setName(name);
			music.setSinger(singer);
			music.setIscollect(iscollect);
			music.setIsplay(isplay);
			music.setIsrecently(isrecently);
			temp.add(music);
			cur.moveToNext();
		}
		cur.close();		
		return temp;
	}
	/**
	 * Only number and name are copied into each MusicRecords entry; the id column is read by
	 * nothing.
	 */
	public ArrayList<MusicRecords> getAllRecords(){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		Cursor cur=db.query(TABLE_RECORDS, null, null, null, null, null, null);
		ArrayList<MusicRecords> temp=new ArrayList<MusicRecords>();
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			int number=cur.getInt(cur.getColumnIndex("number"));
			String name=cur.getString(cur.getColumnIndex("name"));
			MusicRecords music=new MusicRecords();
			music.setName(name);
			music.setNumber(number);
			temp.add(music);
			cur.moveToNext();
		}
		cur.close();		
		return temp;
	}
	/**
	 * Removes every favourite row with this number, so a song added twice is fully removed.
	 */
	public void deleteLove(String index){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		db.delete(TABLE_LOVE, "number=?", new String[]{index});
	}
	/**
	 * No check for an existing row, so favouriting the same number twice stores two rows.
	 */
	public void addMusicLove(ContentValues values){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		db.insert(TABLE_LOVE, null, values);
	}
	public ArrayList<MusicDevelopInfoBean> getAllMusicLove(){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		Cursor cur=db.query(TABLE_LOVE, null, null, null, null, null, null);
		ArrayList<MusicDevelopInfoBean> temp=new ArrayList<MusicDevelopInfoBean>();
		// Walks the cursor from its last row back to its first, so the list comes out in the
		// reverse of the order the query returns. On an empty cursor moveToLast leaves the
		// position before the first row, so the loop is skipped and the list is empty.
		cur.moveToLast();
		while(!cur.isBeforeFirst()){
			int id=cur.getInt(cur.getColumnIndex("id"));
			int number=cur.getInt(cur.getColumnIndex("number"));
			int pic=cur.getInt(cur.getColumnIndex("pic"));
			String classes=cur.getString(cur.getColumnIndex("classes"));
			String type=cur.getString(cur.getColumnIndex("type"));
			String group=cur.getString(cur.getColumnIndex("groups"));
			String name=cur.getString(cur.getColumnIndex("name"));
			String singer=cur.getString(cur.getColumnIndex("singer"));
			String iscollect=cur.getString(cur.getColumnIndex("iscollect"));
			String isplay=cur.getString(cur.getColumnIndex("isplay"));
			String isrecently=cur.getString(cur.getColumnIndex("isrecently"));
			MusicDevelopInfoBean music=new MusicDevelopInfoBean();
			music.setId(id);
			music.setNumber(number);
			music.setPic(pic);
			music.setClasses(classes);
			music.setType(type);
			music.setGroup(group);
			music.setName(name);
			music.setSinger(singer);
			music.setIscollect(iscollect);
			music.setIsplay(isplay);
			music.setIsrecently(isrecently);
			temp.add(music);
			cur.moveToPrevious();
		}
		cur.close();		
		return temp;
	}
	/**
	 * No duplicate check, so replaying a song adds another row. deleteRecently on that number
	 * removes all of its copies.
	 */
	public void addMusicRecently(ContentValues values){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		db.insert(TABLE_RECENTLY, null, values);
	}
	public void deleteRecently(String index){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		db.delete(TABLE_RECENTLY, "number=?", new String[]{index});
	}
	/**
	 * Built in reverse cursor order, the same way as getAllMusicLove.
	 */
	public ArrayList<MusicDevelopInfoBean> getAllMusicRecetly(){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		Cursor cur=db.query(TABLE_RECENTLY, null, null, null, null, null, null);
		ArrayList<MusicDevelopInfoBean> temp=new ArrayList<MusicDevelopInfoBean>();
		cur.moveToLast();
		while(!cur.isBeforeFirst()){
			int id=cur.getInt(cur.getColumnIndex("id"));
			int number=cur.getInt(cur.getColumnIndex("number"));
			int pic=cur.getInt(cur.getColumnIndex("pic"));
			String classes=cur.getString(cur.getColumnIndex("classes"));
			String type=cur.getString(cur.getColumnIndex("type"));
			String group=cur.getString(cur.getColumnIndex("groups"));
			String name=cur.getString(cur.getColumnIndex("name"));
			String singer=cur.getString(cur.getColumnIndex("singer"));
			String iscollect=cur.getString(cur.getColumnIndex("iscollect"));
			String isplay=cur.getString(cur.getColumnIndex("isplay"));
			String isrecently=cur.getString(cur.getColumnIndex("isrecently"));
			MusicDevelopInfoBean music=new MusicDevelopInfoBean();
			music.setId(id);
			music.setNumber(number);
			music.setPic(pic);
			music.setClasses(classes);
			music.setType(type);
			music.setGroup(group);
			music.setName(name);
			music.setSinger(singer);
			music.setIscollect(iscollect);
			music.setIsplay(isplay);
			music.setIsrecently(isrecently);
			temp.add(music);
			cur.moveToPrevious();
		}
		cur.close();		
		return temp;
	}
	/**
	 * The row id is not copied; each device is carried only by name, uid and pass.
	 */
	public ArrayList<SearchDevice> getAllDevice(){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		Cursor cur=db.query(TABLE_DEVICE, null, null, null, null, null, null);
		ArrayList<SearchDevice> temp=new ArrayList<SearchDevice>();
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			String name=cur.getString(cur.getColumnIndex("name"));
			String uid=cur.getString(cur.getColumnIndex("uid"));
			String pass=cur.getString(cur.getColumnIndex("pass"));
			SearchDevice device=new SearchDevice();
			device.setName(name);
			device.setUid(uid);
			device.setPass(pass);
			temp.add(device);
			cur.moveToNext();
		}
		cur.close();		
		return temp;
	}
	/**
	 * Renames every row whose uid matches. An unknown uid leaves the table unchanged.
	 */
	public void updateDeviceName(String name,String uid){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		ContentValues cv = new ContentValues(); 
		cv.put("name",name);
		String[] args = {uid};
		db.update(TABLE_DEVICE, cv, "uid=?", args); 
	}
	public void updateDevicePass(String pass,String uid){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		ContentValues cv = new ContentValues(); 
		cv.put("pass",pass);
		String[] args = {uid};
		db.update(TABLE_DEVICE, cv, "uid=?", args); 
	}
	/**
	 * Never returns null. An unknown uid gives a bean with unset fields, and if the uid appears
	 * more than once, the last row read fills the bean.
	 */
	public SearchDevice getDeviceByUid(String uids){
		String filter="uid=?";
		if(db==null)
		{
			db=getWritableDatabase();
		}
		Cursor cur=db.query(TABLE_DEVICE, null, filter, new String[]{String.valueOf(uids)}, null, null, null);
		SearchDevice device=new SearchDevice();
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			String name=cur.getString(cur.getColumnIndex("name"));
			String uid=cur.getString(cur.getColumnIndex("uid"));
			String pass=cur.getString(cur.getColumnIndex("pass"));
			device.setPass(pass);
			device.setName(name);
			device.setUid(uid);
			cur.moveToNext();
		}
		cur.close();		
		return device;
	}
	public void deleteDevice(String uid){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		// Deletes every row carrying this uid.
		db.delete(TABLE_DEVICE, "uid=?", new String[]{uid});
	}
	public void deleteRecords(String name){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		// Exact name match; all records with that name go.
		db.delete(TABLE_RECORDS, "name=?", new String[]{name});
	}
	public void deleteAllRecords(){
		if(db==null)
		{
			db=getWritableDatabase();
		}
		// Uses the records table name as a literal, so it must be kept in step with TABLE_RECORDS.
		// Deleting all rows does not reset the autoincrement counter, so new rows keep getting
		// higher ids.
		db.execSQL("DELETE FROM musicsrecords");
	}
	//升级数据库
	@Override//删除旧表后重新创建
	public void onUpgrade(SQLiteDatabase database, int oldVersion,int newVersion) {
		// oldVersion and newVersion are ignored: every upgrade drops all five tables and rebuilds
		// them through onCreate, which also points the db field at this same open connection.
		String sql1="DROP TABLE IF EXISTS  "+TABLE_MUSICS;
		database.execSQL(sql1);
		String sql2="DROP TABLE IF EXISTS  "+TABLE_LOVE;
		database.execSQL(sql2);
		String sql3="DROP TABLE IF EXISTS  "+TABLE_RECENTLY;
		database.execSQL(sql3);
		String sql4="DROP TABLE IF EXISTS  "+TABLE_DEVICE;
		database.execSQL(sql4);
		String sql5="DROP TABLE IF EXISTS  "+TABLE_RECORDS;
		database.execSQL(sql5);
		onCreate(database);
	}
}
