/*
 * Copies a bundled SQLite database from the app's assets into its data directory on first use,
 * opens it, and reads song rows from its musicslist table into MusicDevelopInfoBean objects.
 * Callers first get the database from initDBManager and then pass that handle to each lookup
 * method. The lookups share no state beyond the handle they are given. Every lookup follows the
 * same path: it queries musicslist, walks the cursor from the first row until after the last,
 * copies eleven columns into a bean, and closes the cursor before returning.
 */
package com.belrivia.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrivia.bean.MusicDevelopInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 数据库管理类
 */
public class DBManager {

	/**
	 * Supplies both the data directory that holds the copied database and the asset manager the
	 * database is copied from.
	 */
	private Context mContext;  //上下文对象
	/**
	 * Serves both as the asset name to copy from and as the file name under the data directory, so
	 * the two must match.
	 */
	private String DB_NAME = "julong.db";  //数据库文件名称

    /**
     * 构造函数
     */
    public DBManager(Context context){
    	mContext = context;
    }
    
    /**
     * 把数据库保存到手机内存的/data/data/包名/julong.db文件下面
     */
    public SQLiteDatabase initDBManager(String packName){
    	SQLiteDatabase db = null;
    	// Resolves to the application's private data directory, so the copy lives outside the
    	// read-only assets and can be opened for writing.
    	String DB_PATH = mContext.getApplicationInfo().dataDir + "/"; //手机内存存放数据库路径
	    String dbfile = DB_PATH + DB_NAME;  //手机保存的文件名称
	    
	    File jhPath = new File(dbfile);
	    // Once a copy exists it is opened directly and the asset is not read again, so changes
	    // made to the copied file persist across calls.
	    if(jhPath.exists()){
	    	db = SQLiteDatabase.openOrCreateDatabase(jhPath, null);
	    }else{
	    	//使用IO流将assets下面的数据库文件julong.db读取进手机内存中
	    	try (
	    		//得到数据库的输入流
		    	InputStream is = mContext.getAssets().open(DB_NAME);
		    	//用输出流write读取到的数据库文件到储存于手机内存
		    	FileOutputStream fos = new FileOutputStream(jhPath)) {
		        // Copies in 1024-byte chunks: for a 2500-byte asset the loop writes 1024, 1024 and
		        // then 452 bytes, and it stops when read returns -1 at the end of the stream.
		        byte[] buffer = new byte[1024];
		        int count = 0;
		        while ((count = is.read(buffer)) > 0) {
		              fos.write(buffer, 0, count);
		        }
		        fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
				// Removing the partial file makes the next call retry the copy instead of opening
				// a truncated database; on this path the method returns null.
				jhPath.delete();  //删除复制失败留下的不完整文件
				return db;
			}
			//递归调用一次获取数据库文件
			db = initDBManager(packName);
	    }
	    return db;
    }

    /**
     * 根据number获取歌曲
     */
    public MusicDevelopInfoBean getMusic(SQLiteDatabase db, int number){
    	// The int is wrapped in quotes, so number 15 gives the condition number='15'.
    	String condition = "number='" + number + "'";  //查询条件
        String table = "musicslist";  //查询的表名称
		Cursor cur = db.query(table, null, condition, null, null, null, null) ;
		// One bean is filled in place for every matching row, so with several matches the last
		// row's values win, and with none the bean comes back with its default field values.
		MusicDevelopInfoBean sj= new MusicDevelopInfoBean();
		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
		// is skipped; the same holds in every lookup below.
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			int id = cur.getInt(cur.getColumnIndex("id"));
			int numbers = cur.getInt(cur.getColumnIndex("number"));
			int pic = cur.getInt(cur.getColumnIndex("pic"));
			String classes = cur.getString(cur.getColumnIndex("classes"));
			String type = cur.getString(cur.getColumnIndex("type"));
			String group = cur.getString(cur.getColumnIndex("groups"));
			String name = cur.getString(cur.getColumnIndex("name"));
			String singer = cur.getString(cur.getColumnIndex("singer"));
			String iscollect = cur.getString(cur.getColumnIndex("iscollect"));
			String isplay = cur.getString(cur.getColumnIndex("isplay"));
			String isrecently = cur.getString(cur.getColumnIndex("isrecently"));
			sj.setId(id);
			sj.setNumber(numbers);
			sj.setPic(pic);
			sj.setClasses(classes);
			sj.setType(type);
			sj.setGroup(group);
			sj.setName(name);
			sj.setSinger(singer);
			sj.setIscollect(iscollect);
			sj.setIsplay(isplay);
			sj.setIsrecently(isrecently);
			cur.moveToNext();
		}
		cur.close();
    	return sj;
    }
    
    /**
     * 根据歌名模糊查询歌曲
     */
    public ArrayList<MusicDevelopInfoBean> getMusicByName(SQLiteDatabase db, String name){
    	String condition = "name like ?";  //查询条件
        String table = "musicslist";  //查询的表名称
		// The search text is bound as an argument and wrapped in % on both sides, so love becomes
		// %love% and matches any name containing it. A null name becomes the literal text %null%,
		// and SQLite's LIKE ignores case only for ASCII letters by default.
		Cursor cur = db.query(table, null, condition, new String[]{"%" + name + "%"}, null, null, null) ;
		// Unlike getMusic, each row gets its own bean and the list keeps cursor order; no matching
		// rows yields an empty list rather than null.
		ArrayList<MusicDevelopInfoBean> temp = new ArrayList<MusicDevelopInfoBean>();
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			int id = cur.getInt(cur.getColumnIndex("id"));
			int numbers = cur.getInt(cur.getColumnIndex("number"));
			int pic = cur.getInt(cur.getColumnIndex("pic"));
			String classes = cur.getString(cur.getColumnIndex("classes"));
			String type = cur.getString(cur.getColumnIndex("type"));
			String group = cur.getString(cur.getColumnIndex("groups"));
			String name1 = cur.getString(cur.getColumnIndex("name"));
			String singer = cur.getString(cur.getColumnIndex("singer"));
			String iscollect = cur.getString(cur.getColumnIndex("iscollect"));
			String isplay = cur.getString(cur.getColumnIndex("isplay"));
			String isrecently = cur.getString(cur.getColumnIndex("isrecently"));
			MusicDevelopInfoBean sj= new MusicDevelopInfoBean();
			sj.setId(id);
			sj.setNumber(numbers);
			sj.setPic(pic);
			sj.setClasses(classes);
			sj.setType(type);
			sj.setGroup(group);
			sj.setName(name1);
			sj.setSinger(singer);
			sj.setIscollect(iscollect);
			sj.setIsplay(isplay);
			sj.setIsrecently(isrecently);
			temp.add(sj);
			cur.moveToNext();
		}
		cur.close();
    	return temp;
    }
    
    /**
     * 根据歌名精确查询歌曲
     */
    public ArrayList<MusicDevelopInfoBean> getMusicBySearchName(SQLiteDatabase db, String name){
    	String condition = "name=?";  //查询条件
        String table = "musicslist";  //查询的表名称
		// Matches only names equal to the argument; String.valueOf turns a null name into the text
		// null rather than binding SQL NULL.
		Cursor cur = db.query(table, null, condition, new String[]{String.valueOf(name)}, null, null, null) ;
		ArrayList<MusicDevelopInfoBean> temp = new ArrayList<MusicDevelopInfoBean>();
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			int id = cur.getInt(cur.getColumnIndex("id"));
			int numbers = cur.getInt(cur.getColumnIndex("number"));
			int pic = cur.getInt(cur.getColumnIndex("pic"));
			String classes = cur.getString(cur.getColumnIndex("classes"));
			String type = cur.getString(cur.getColumnIndex("type"));
			String group = cur.getString(cur.getColumnIndex("groups"));
			String name1 = cur.getString(cur.getColumnIndex("name"));
			String singer = cur.getString(cur.getColumnIndex("singer"));
			String iscollect = cur.getString(cur.getColumnIndex("iscollect"));
			String isplay = cur.getString(cur.getColumnIndex("isplay"));
			String isrecently = cur.getString(cur.getColumnIndex("isrecently"));
			MusicDevelopInfoBean sj= new MusicDevelopInfoBean();
			sj.setId(id);
			sj.setNumber(numbers);
			sj.setPic(pic);
			sj.setClasses(classes);
			sj.setType(type);
			sj.setGroup(group);
			sj.setName(name1);
			sj.setSinger(singer);
			sj.setIscollect(iscollect);
			sj.setIsplay(isplay);
			sj.setIsrecently(isrecently);
			temp.add(sj);
			cur.moveToNext();
		}
		cur.close();
    	return temp;
    }
    /**
     * 根据classes, type, groups获取所有歌曲
     */
    public ArrayList<MusicDevelopInfoBean> query(SQLiteDatabase db, int classes, int type, int group){
    	// Each int is quoted into the clause, so classes 1, type 2 and group 3 give classes='1'
    	// and type='2' and groups='3'; a row must match all three to be returned.
    	String condition = "classes='" + classes + "' and type='" + type + "' and groups='" + group + "'";  //查询条件
        String table = "musicslist";  //查询的表名称
		Cursor cur=db.query(table, null,condition , null, null, null, null) ;
		ArrayList<MusicDevelopInfoBean> temp = new ArrayList<MusicDevelopInfoBean>();
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			int id = cur.getInt(cur.getColumnIndex("id"));
			int number = cur.getInt(cur.getColumnIndex("number"));
			int pic = cur.getInt(cur.getColumnIndex("pic"));
			String classess = cur.getString(cur.getColumnIndex("classes"));
			String types = cur.getString(cur.getColumnIndex("type"));
			// The column is named groups, not group, and is read back as text even though the
			// filter was given an int.
			String groups = cur.getString(cur.getColumnIndex("groups"));
			String name = cur.getString(cur.getColumnIndex("name"));
			String singer = cur.getString(cur.getColumnIndex("singer"));
			String iscollect = cur.getString(cur.getColumnIndex("iscollect"));
			String isplay = cur.getString(cur.getColumnIndex("isplay"));
			String isrecently = cur.getString(cur.getColumnIndex("isrecently"));
			MusicDevelopInfoBean sj= new MusicDevelopInfoBean();
			sj.setId(id);
			sj.setNumber(number);
			sj.setPic(pic);
			sj.setClasses(classess);
			sj.setType(types);
			sj.setGroup(groups);
			sj.setName(name);
			sj.setSinger(singer);
			sj.setIscollect(iscollect);
			sj.setIsplay(isplay);
			sj.setIsrecently(isrecently);
			temp.add(sj);
			cur.moveToNext();
		}
		cur.close();
    	return temp;
    }
    /**
     * 获取所有musics歌曲列表
     */
    public ArrayList<MusicDevelopInfoBean> getAllMusic(SQLiteDatabase db){
        String table = "musicslist";  //查询的表名称
		// Passing null for every clause selects all rows and columns; with no ordering clause the
		// list follows whatever order SQLite returns.
		Cursor cur = db.query(table, null, null, null, null, null, null) ;
		ArrayList<MusicDevelopInfoBean> temp = new ArrayList<MusicDevelopInfoBean>();
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			int id = cur.getInt(cur.getColumnIndex("id"));
			int number = cur.getInt(cur.getColumnIndex("number"));
			int pic = cur.getInt(cur.getColumnIndex("pic"));
			String classess = cur.getString(cur.getColumnIndex("classes"));
			String types = cur.getString(cur.getColumnIndex("type"));
			String groups = cur.getString(cur.getColumnIndex("groups"));
			String name = cur.getString(cur.getColumnIndex("name"));
			String singer = cur.getString(cur.getColumnIndex("singer"));
			String iscollect = cur.getString(cur.getColumnIndex("iscollect"));
			String isplay = cur.getString(cur.getColumnIndex("isplay"));
			String isrecently = cur.getString(cur.getColumnIndex("isrecently"));
			MusicDevelopInfoBean sj= new MusicDevelopInfoBean();
			sj.setId(id);
			sj.setNumber(number);
			sj.setPic(pic);
			sj.setClasses(classess);
			sj.setType(types);
			sj.setGroup(groups);
			sj.setName(name);
			sj.setSinger(singer);
			sj.setIscollect(iscollect);
			sj.setIsplay(isplay);
			sj.setIsrecently(isrecently);
			temp.add(sj);
			cur.moveToNext();
		}
		cur.close();
    	return temp;
    }
}
