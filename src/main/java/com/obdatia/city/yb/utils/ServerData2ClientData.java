/*
 * Turns server JSON responses into the app's value objects: grouped news tabs, plain news lists,
 * life tabs, article detail, comments, special topics and ads. Most public methods first pass the
 * response to getJSONArrayResultData or getJSONObjectResultData. These check the "result" flag,
 * show a toast when it is false or unreadable, and hand back the "data" payload or null. Items are
 * then read field by field, and an optional key calls its setter only when it is present, and
 * often only when it is also non-null. Parse failures are caught inside, so callers get partial
 * lists, null, or objects with unset fields rather than exceptions. The toast helpers run
 * Toast.show, which needs a Looper thread, normally the main thread.
 */
package com.obdatia.city.yb.utils;

import android.content.Context;
import android.widget.Toast;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.vo.Adv;
import com.obdatia.city.yb.vo.Comment;
import com.obdatia.city.yb.vo.LifeTab;
import com.obdatia.city.yb.vo.News;
import com.obdatia.city.yb.vo.NewsSubTab;
import com.obdatia.city.yb.vo.Picture;
import com.obdatia.city.yb.vo.SpecialNews;
import com.obdatia.city.yb.vo.SpecialNewsInfo;
import com.obdatia.city.yb.vo.SubTab;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods and no fields, so no call order or shared state exists between the
 * converters.
 */
public class ServerData2ClientData {
	/**
	 * Builds one NewsSubTab per element of the "data" array. The result is never null: when the
	 * unwrap fails, jsonArray is null, length() throws, and the outer catch returns the empty
	 * list. An error in a later tab keeps the tabs already added.
	 */
	public static ArrayList<NewsSubTab> jsonArraySubTabNews(JSONObject json,Context c){
		ArrayList<NewsSubTab> list=new ArrayList<NewsSubTab>();
		ArrayList<News> hdList=null ;
		try {
			// Headline parsing has its own try block, so a failing "hd" item does not stop the tab
			// parsing below. hdList already exists by then, so the headlines parsed before the
			// failure are still attached to the first tab.
			if (json.has("hd")&&!json.isNull("hd")) {
				JSONArray arr=json.getJSONArray("hd");
				if (hdList==null) {
					hdList=new ArrayList<News>();
				}
				for (int i = 0; i < arr.length(); i++) {
					News news=new News();
					JSONObject obj=arr.getJSONObject(i);
					
					// catid and id are read with getLong without a null check here. A JSON null
					// therefore throws and ends headline parsing at this item.
					if (obj.has("catid")) {
						news.setCatid(obj.getLong("catid"));
					}
					if (obj.has("url")) {
						news.setUrl(obj.optString("url", ""));
					}
					if (obj.has("color")&&!obj.isNull("color")) {
						news.setColor(obj.getString("color"));
					}
					if (obj.has("audiourl")&&!obj.isNull("audiourl")) {
						news.setAudiourl(obj.getString("audiourl"));
					}
					if (obj.has("videopic")&&!obj.isNull("videopic")) {
						news.setVideopic(obj.getString("videopic"));
					}
					
					if (obj.has("videourl")&&!obj.isNull("videourl")) {
						news.setVideourl(obj.getString("videourl"));
					}
					
					if (obj.has("is_pics")&&!obj.isNull("is_pics")) {
						news.setIs_pics(obj.optString("is_pics", ""));
					}
					if (obj.has("islink")&&!obj.isNull("islink")) {
						news.setIslink(obj.optString("islink", ""));
					}
					if (obj.has("topicid")&&!obj.isNull("topicid")) {
						news.setTopicid(obj.getString("topicid"));
					}
					
					if (obj.has("description")) {
						news.setDescription(obj.getString("description"));
					}
					if (obj.has("id")) {
						news.setId(obj.getLong("id"));
					}
					if (obj.has("inputtime")) {
						// inputtime is taken as seconds and shown as yyyy-MM-dd in the device's
						// default time zone. For example, 1500000000 becomes 1500000000000 ms
						// before formatting.
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						long timestamp=obj.getLong("inputtime");
						news.setAddDate(sdf.format((new Date(timestamp*1000L))));
					}
					if (obj.has("thumb")) {
						news.setThumb(obj.getString("thumb"));
					}
					if (obj.has("title")) {
						news.setTitle(obj.getString("title"));
					}
					if (obj.has("atype")) {
						news.setAtype(obj.getString("atype"));
					}
					if (obj.has("label")) {
						news.setLabel(obj.getString("label"));
					}
					if (obj.has("tid")&&!obj.isNull("tid")) {
						news.setTid(obj.optString("tid"));
					}
					if (obj.has("hits")&&!obj.isNull("hits")) {
						news.setHits(obj.optString("hits"));
					}
					hdList.add(news);
				}
			}
			
			
		} catch (Exception e) {
		}
		// Shows the server "msg" toast, or the generic error toast, when "result" is false or
		// unreadable. A missing or non-array "data" returns null without a toast.
		JSONArray jsonArray=getJSONArrayResultData(json, c);
		
		try {
			for (int i = 0,len=jsonArray.length(); i < len; i++) {
				NewsSubTab newsSubTab=new NewsSubTab();
				ArrayList<News> newsList=new ArrayList<News>();
				// Headlines belong only to the first tab. Later tabs leave hdList at whatever
				// NewsSubTab holds by default.
				if (i==0&&hdList != null) {
					newsSubTab.setHdList(hdList);
				}
				JSONObject obj=jsonArray.getJSONObject(i);
				if (obj.has("hasMore")) {
					newsSubTab.setHasMore(obj.getBoolean("hasMore"));
				}else {
					newsSubTab.setHasMore(false);
				}
				
				// The type is stored on both objects. The NewsSubTab copy decides below whether
				// "news" holds comments or articles.
				if (obj.has("type")) {
					newsSubTab.setType(obj.getInt("type"));
				}
				
				SubTab subTab=new SubTab();
				if (obj.has("catid")) {
					subTab.setCatid(obj.getInt("catid"));
				}
				if (obj.has("catname")) {
					subTab.setTitle(obj.getString("catname"));
				}
				if (obj.has("url")) {
					subTab.setUrl(obj.getString("url"));
				}
				if (obj.has("type")) {
					subTab.setType(obj.getInt("type"));
				}
				
				
				if (obj.has("modelid")) {
					subTab.setModelid(obj.getInt("modelid"));
				}
				newsSubTab.setSubTab(subTab);
				
				News topNews=new News();
				try {
					// Every top_item field uses getString or getLong, so one missing key throws
					// before setTopNews. The tab then gets no top item at all rather than a
					// partial one. inputtime is copied as the raw string here, unlike the
					// formatted headline dates.
					if (obj.has("top_item")&&!obj.isNull("top_item")) {
						topNews.setId(obj.getJSONObject("top_item").getLong("id"));
						topNews.setCatid(obj.getJSONObject("top_item").getLong("catid"));
						topNews.setUrl(obj.getJSONObject("top_item").optString("url", ""));
						topNews.setAudiourl(obj.getJSONObject("top_item").getString("audiourl"));
						topNews.setVideopic(obj.getJSONObject("top_item").getString("videopic"));
						topNews.setVideourl(obj.getJSONObject("top_item").getString("videourl"));
						topNews.setIs_pics(obj.getJSONObject("top_item").getString("is_pics"));
						topNews.setIslink(obj.getJSONObject("top_item").getString("islink"));
						topNews.setColor(obj.getJSONObject("top_item").getString("color"));
						topNews.setTopicid(obj.getJSONObject("top_item").getString("topicid"));
						topNews.setLabel(obj.getJSONObject("top_item").getString("label"));
						topNews.setAtype(obj.getJSONObject("top_item").getString("atype"));
						topNews.setTitle(obj.getJSONObject("top_item").getString("title"));
						topNews.setDescription(obj.getJSONObject("top_item").getString("description"));
						topNews.setThumb(obj.getJSONObject("top_item").getString("thumb"));
						topNews.setAddDate(obj.getJSONObject("top_item").getString("inputtime"));
						newsSubTab.setTopNews(topNews);
					}
				} catch (Exception e) {
				}
				
				try {
					// getJSONArray throws when "news" is absent or not an array. The catch below
					// then leaves the tab without a comment or news list, but the tab is still
					// added.
					int newsLen=obj.getJSONArray("news").length();
					// type 3 tabs carry comments instead of news items
					if (newsSubTab.getType()==3) {
						// Missing keys leave the comment's defaults. catid, id and type use
						// getInt, so a JSON null there throws, and the whole comment list for this
						// tab is dropped.
						List<Comment> commentList=new ArrayList<Comment>();
						for (int j = 0; j < newsLen; j++) {
							Comment comment=new Comment();
							JSONObject jsonObject=obj.getJSONArray("news").getJSONObject(j);
							if (jsonObject.has("commentid")) {
								comment.setCommentid(jsonObject.getString("commentid"));
							}
							if (jsonObject.has("content")) {
								comment.setContent(jsonObject.getString("content"));
							}
							if (jsonObject.has("title")) {
								comment.setTitle(jsonObject.getString("title"));
							}
							if (jsonObject.has("url")) {
								comment.setUrl(jsonObject.getString("url"));
							}
							if (jsonObject.has("username")) {
								comment.setUsername(jsonObject.getString("username"));
							}
							if (jsonObject.has("catid")) {
								comment.setCatid(jsonObject.getInt("catid"));
							}
							if (jsonObject.has("id")) {
								comment.setId(jsonObject.getInt("id"));
							}
							if (jsonObject.has("type")) {
								comment.setType(jsonObject.getInt("type"));
							}
							
							commentList.add(comment);
						}
						newsSubTab.setCommentList(commentList);
						
					}else {
						// The list is set only after the loop finishes. If any item throws, this
						// tab gets no news list at all, not a partial one.
						for (int j = 0; j < newsLen; j++) {
							News news=new News();
							JSONObject jsonObject=obj.getJSONArray("news").getJSONObject(j);
							if (jsonObject.has("id")&&!jsonObject.isNull("id")) {
								news.setId(jsonObject.getLong("id"));
							}
							
							if (jsonObject.has("catid")&&!jsonObject.isNull("catid")) {
								news.setCatid(jsonObject.getLong("catid"));
							}
							
							if (jsonObject.has("is_pics")&&!jsonObject.isNull("is_pics")) {
								news.setIs_pics(jsonObject.optString("is_pics", ""));
							}
							if (jsonObject.has("islink")&&!jsonObject.isNull("islink")) {
								news.setIslink(jsonObject.optString("islink", ""));
							}
							
							if (jsonObject.has("audiourl")&&!jsonObject.isNull("audiourl")) {
								news.setAudiourl(jsonObject.getString("audiourl"));
							}
							if (jsonObject.has("videopic")&&!jsonObject.isNull("videopic")) {
								news.setVideopic(jsonObject.getString("videopic"));
							}
							
							if (jsonObject.has("videourl")&&!jsonObject.isNull("videourl")) {
								news.setVideourl(jsonObject.getString("videourl"));
							}
							
							
							if (jsonObject.has("color")&&!jsonObject.isNull("color")) {
								news.setColor(jsonObject.getString("color"));
							}
							if (jsonObject.has("topicid")&&!jsonObject.isNull("topicid")) {
								news.setTopicid(jsonObject.getString("topicid"));
							}
							if (jsonObject.has("title")) {
								news.setTitle(jsonObject.getString("title"));
							}
							if (jsonObject.has("description")) {
								news.setDescription(jsonObject.getString("description"));
							}
							if (jsonObject.has("thumb")) {
								news.setThumb(jsonObject.getString("thumb"));
							}
							// The inputtime string is kept as sent, with no seconds-to-date
							// conversion.
							if (jsonObject.has("inputtime")) {
								news.setAddDate(jsonObject.getString("inputtime"));
							}
							if (jsonObject.has("comment_total")&&!jsonObject.isNull("comment_total")) {
								news.setCommentTotal(jsonObject.getInt("comment_total"));
							}
							// Here pictureurls is read as an int. jsonObject2News reads the same
							// key as an array of picture objects.
							if (jsonObject.has("pictureurls")&&!jsonObject.isNull("pictureurls")) {
								news.setPictureurls(jsonObject.getInt("pictureurls"));
							}
							if (jsonObject.has("favorite")&&!jsonObject.isNull("favorite")) {
								news.setFavorite(jsonObject.getInt("favorite"));
							}
							if (jsonObject.has("atype")) {
								news.setAtype(jsonObject.optString("atype", ""));
							}
							if (jsonObject.has("label")) {
								news.setLabel(jsonObject.optString("label", ""));
							}
							if (jsonObject.has("url")) {
								news.setUrl(jsonObject.optString("url", ""));
							}
							if (jsonObject.has("tid")&&!jsonObject.isNull("tid")) {
								news.setTid(jsonObject.optString("tid"));
							}
							if (jsonObject.has("extra_url")&&!jsonObject.isNull("extra_url")) {
								news.setExtra_url(jsonObject.optString("extra_url"));
							}
							if (jsonObject.has("hits")&&!jsonObject.isNull("hits")) {
								news.setHits(jsonObject.optString("hits"));
							}
							// optJSONArray returns null when picurls is not an array. An empty
							// array also leaves picurls unset, so callers see unset rather than an
							// empty list.
							if (jsonObject.has("picurls")&&!jsonObject.isNull("picurls")) {
								JSONArray tempArray=jsonObject.optJSONArray("picurls");
								if (tempArray!=null&&tempArray.length()>0) {
									List<String> tempList=new ArrayList<String>();
									for (int k = 0; k < tempArray.length(); k++) {
										tempList.add(tempArray.getString(k));
									}
									news.setPicurls(tempList);
								}
							}
							newsList.add(news);
						}
						newsSubTab.setNewsList(newsList);
					}
				} catch (Exception e) {
					System.out.println(e);
				}

				// This read sits in the outer try. A non-integer current_page skips adding this
				// tab and stops all remaining tabs.
				if (obj.has("current_page")) {
					newsSubTab.setCurrentPage(obj.getInt("current_page"));
				}
				list.add(newsSubTab);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns null when the request failed (the helper shows a toast), or when "data" is missing
	 * or not an array. A missing "hasMore" counts as false.
	 */
	public static NewsSubTab getNewsSubTabFromJSONObject(JSONObject jsonobj,Context c){
		// Stays null when the headline loop throws, because creation happens only after it. A
		// failure after creation returns the object with its headlines and hasMore but without a
		// news list.
		NewsSubTab newsSubTab=null;
		List<News> hdList=null ;
		try {
			if (jsonobj.has("hd")&&!jsonobj.isNull("hd")) {
				JSONArray arr=jsonobj.getJSONArray("hd");
				if (hdList==null) {
					hdList=new ArrayList<News>();
				}
				for (int i = 0,len=arr.length(); i < len; i++) {
					News news=new News();
					JSONObject obj=arr.getJSONObject(i);
					if (obj.has("catid")&&!obj.isNull("catid")) {
						news.setCatid(obj.getLong("catid"));
					}
					if (obj.has("url")) {
						news.setUrl(obj.optString("url", ""));
					}
					if (obj.has("is_pics")&&!obj.isNull("is_pics")) {
						news.setIs_pics(obj.optString("is_pics", ""));
					}
					if (obj.has("islink")&&!obj.isNull("islink")) {
						news.setIslink(obj.optString("islink", ""));
					}
					if (obj.has("audiourl")&&!obj.isNull("audiourl")) {
						news.setAudiourl(obj.getString("audiourl"));
					}
					if (obj.has("videopic")&&!obj.isNull("videopic")) {
						news.setVideopic(obj.getString("videopic"));
					}
					
					if (obj.has("videourl")&&!obj.isNull("videourl")) {
						news.setVideourl(obj.getString("videourl"));
					}
					
					if (obj.has("color")&&!obj.isNull("color")) {
						news.setColor(obj.getString("color"));
					}
					if (obj.has("topicid")&&!obj.isNull("topicid")) {
						news.setTopicid(obj.getString("topicid"));
					}
					if (obj.has("description")) {
						news.setDescription(obj.getString("description"));
					}
					if (obj.has("id")&&!obj.isNull("id")) {
						news.setId(obj.getLong("id"));
					}
					if (obj.has("inputtime")) {
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						long timestamp=obj.getLong("inputtime");
						// timestamp is a long, so multiplying by the int 1000 is done in long
						// arithmetic and does not overflow for second-based values.
						news.setAddDate(sdf.format((new Date(timestamp*1000))));
					}
					if (obj.has("thumb")) {
						news.setThumb(obj.getString("thumb"));
					}
					if (obj.has("title")) {
						news.setTitle(obj.getString("title"));
					}
					if (obj.has("atype")) {
						news.setAtype(obj.getString("atype"));
					}
					if (obj.has("label")) {
						news.setLabel(obj.getString("label"));
					}
					if (obj.has("tid")&&!obj.isNull("tid")) {
						news.setTid(obj.optString("tid"));
					}
					hdList.add(news);
				}
			}
			newsSubTab=new NewsSubTab();
			if (hdList != null) {
				newsSubTab.setHdList(hdList);
			}
			newsSubTab.setHasMore(jsonobj.optBoolean("hasMore"));
			

			JSONArray jsonArray=getJSONArrayResultData(jsonobj, c);
			
			// A failed unwrap discards the object just built, including its headlines, so callers
			// get a plain null.
			if (jsonArray==null) {
				newsSubTab=null;
			}else {
	            ArrayList<News> newsList=new ArrayList<News>();
	            // Unlike getNewsListFromJSONObject, one bad item jumps to the outer catch. The
	            // list collected so far is then never set on the tab.
	            for (int i = 0,len=jsonArray.length(); i < len; i++) {
		                JSONObject obj=jsonArray.getJSONObject(i);
		                News news=new News();
		                if (obj.has("id")&&!obj.isNull("id")) {
		                	news.setId(obj.getLong("id"));
						}
		                
		                if (obj.has("catid")&&!obj.isNull("catid")) {
		                	news.setCatid(obj.getLong("catid"));
						}
		                
		                if (obj.has("is_pics")&&!obj.isNull("is_pics")) {
							news.setIs_pics(obj.optString("is_pics", ""));
						}
						if (obj.has("islink")&&!obj.isNull("islink")) {
							news.setIslink(obj.optString("islink", ""));
						}
						
		                if (obj.has("audiourl")&&!obj.isNull("audiourl")) {
		                	news.setAudiourl(obj.getString("audiourl"));
						}
		                
		                if (obj.has("videopic")&&!obj.isNull("videopic")) {
		                	news.setVideopic(obj.getString("videopic"));
						}
		                
		                
		                if (obj.has("videourl")&&!obj.isNull("videourl")) {
		                	news.setVideourl(obj.getString("videourl"));
						}
		                
		                if (obj.has("color")&&!obj.isNull("color")) {
		                	news.setColor(obj.getString("color"));
						}
		                
		                if (obj.has("topicid")&&!obj.isNull("topicid")) {
		                	news.setTopicid(obj.getString("topicid"));
						}
		                
		                
		                if (obj.has("title")) {
		                	news.setTitle(obj.getString("title"));
						}
		                if (obj.has("description")) {
		                	news.setDescription(obj.getString("description"));
						}
		                if (obj.has("thumb")) {
		                	news.setThumb(obj.getString("thumb"));
						}
		                if (obj.has("inputtime")) {
		                	news.setAddDate(obj.getString("inputtime"));
		                	
						}
		                if (obj.has("comment_total")&&!obj.isNull("comment_total")) {
		                	news.setCommentTotal(obj.getInt("comment_total"));
						}
		                if (obj.has("pictureurls")&&!obj.isNull("pictureurls")) {
		                	news.setPictureurls(obj.getInt("pictureurls"));
						}
		                if (obj.has("favorite")&&!obj.isNull("favorite")) {
		                	news.setFavorite(obj.getInt("favorite"));
						}
		                if (obj.has("atype")&&!obj.isNull("atype")) {
		                	news.setAtype(obj.getString("atype"));
						}
		                if (obj.has("label")&&!obj.isNull("label")) {
		                	news.setLabel(obj.getString("label"));
						}

		                if (obj.has("tid")&&!obj.isNull("tid")) {
		                	news.setTid(obj.optString("tid"));
						}

		                if (obj.has("hits")&&!obj.isNull("hits")) {
		                	news.setHits(obj.optString("hits"));
						}
		                
		                
		                newsList.add(news);
	                
	            }
	            newsSubTab.setNewsList(newsList);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsSubTab;
	}
	
	/**
	 * All or nothing. It returns null when "result" is false (with no toast), when "result" or
	 * "data" is missing, or when any tab or item fails to parse. Otherwise every tab is returned.
	 */
	public static List<LifeTab> jsonObject2LifeTab(JSONObject jsonobj,Context c){
		List<LifeTab> list=null;
		try {
			if (!jsonobj.getBoolean("result")) {
				list=null;
			}else {
				JSONArray json=jsonobj.getJSONArray("data");
				list=new ArrayList<LifeTab>();
				
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsonObject=json.getJSONObject(i);
					LifeTab lifeTab=new LifeTab();
					if (jsonObject.has("catid")&&!jsonObject.isNull("catid")) {
						lifeTab.setCatid(jsonObject.getInt("catid"));
					}
					if (jsonObject.has("catname")) {
						lifeTab.setCatname(jsonObject.getString("catname"));
					}
					if (jsonObject.has("type")&&!jsonObject.isNull("type")) {
						lifeTab.setType(jsonObject.getInt("type"));
					}
					if (jsonObject.has("current_page")&&!jsonObject.isNull("current_page")) {
						lifeTab.setCurrentPage(jsonObject.getInt("current_page"));
					}
					// hasMore and current_page are set only when present, so absent keys keep the
					// LifeTab defaults.
					if (jsonObject.has("hasMore")) {
						lifeTab.setHasMore(jsonObject.getBoolean("hasMore"));
					}
					if (jsonObject.has("url")) {
						lifeTab.setUrl(jsonObject.getString("url"));
					}
					// A tab without "news", or with a null "news", is still added, with its news
					// list left unset.
					if (jsonObject.has("news")&&!jsonObject.isNull("news")) {
						JSONArray jsonArray=jsonObject.getJSONArray("news");
						ArrayList<News> newsList=new ArrayList<News>();
						for (int j = 0,len=jsonArray.length(); j < len; j++) {
				             JSONObject obj=jsonArray.getJSONObject(j);
			                News news=new News();
			                if (obj.has("id")&&!obj.isNull("id")) {
			                	news.setId(obj.getLong("id"));
							}
			                
			                if (obj.has("catid")&&!obj.isNull("catid")) {
			                	news.setCatid(obj.getLong("catid"));
							}
			                
			                if (obj.has("audiourl")&&!obj.isNull("audiourl")) {
			                	news.setAudiourl(obj.getString("audiourl"));
							}
			                if (obj.has("videopic")&&!obj.isNull("videopic")) {
			                	news.setVideopic(obj.getString("videopic"));
							}
			                
			                if (obj.has("videourl")&&!obj.isNull("videourl")) {
			                	news.setVideourl(obj.getString("videourl"));
							}
			                
			                
			                if (obj.has("color")&&!obj.isNull("color")) {
			                	news.setColor(obj.getString("color"));
							}
			                if (obj.has("topicid")&&!obj.isNull("topicid")) {
			                	news.setTopicid(obj.getString("topicid"));
							}
			                
			                
			                if (obj.has("title")) {
			                	news.setTitle(obj.getString("title"));
							}
			                if (obj.has("description")) {
			                	news.setDescription(obj.getString("description"));
							}
			                if (obj.has("thumb")) {
			                	news.setThumb(obj.getString("thumb"));
							}
			                // The raw inputtime string is kept, not converted from seconds.
			                if (obj.has("inputtime")) {
			                	news.setAddDate(obj.getString("inputtime"));
			                	
							}
							if (obj.has("atype")) {
								news.setAtype(obj.getString("atype"));
							}
							if (obj.has("label")) {
								news.setLabel(obj.getString("label"));
							}

							if (obj.has("tid")&&!obj.isNull("tid")) {
								news.setTid(obj.optString("tid"));
							}
							if (obj.has("hits")&&!obj.isNull("hits")) {
								news.setHits(obj.optString("hits"));
							}
			                newsList.add(news);
			            }
						
						lifeTab.setNews(newsList);
					}
					list.add(lifeTab);
				}
				
			}
		} catch (Exception e) {
			list=null;
		}
		
		
		return list;
	}
	
	/**
	 * Returns null only when the envelope's "result" is false or the "data" object is unreadable,
	 * after one toast. Otherwise it returns a News, even if some fields failed to parse.
	 */
	public static News jsonObject2News(JSONObject json,Context c){
		News news=new News();
		try {
			
			// These links are read from the envelope, not from "data". If any of them throws, for
			// example a JSON null next_page, the rest of this block is skipped silently. So the
			// order decides which links survive.
			if (json.has("next_page")) {
				news.setNextNews(getNextOrPreNews(json.getJSONObject("next_page")));
			}
			if (json.has("color")&&!json.isNull("color")) {
				news.setColor(json.getString("color"));
			}
			if (json.has("topicid")&&!json.isNull("topicid")) {
				news.setTopicid(json.getString("topicid"));
			}
			if (json.has("previous_page")) {
				news.setPreNews(getNextOrPreNews(json.getJSONObject("previous_page")));
			}
			if (json.has("relation_articles")) {
				news.setRelationNews(getRelationNews(json.getJSONObject("relation_articles")));
			}
		} catch (Exception e) {
		}
		// The first call returns null and shows the toast on failure. On success the second call
		// repeats the unwrap without a toast, and json then points at the "data" object.
		if (getJSONObjectResultData(json, c)!=null) {
			json=getJSONObjectResultData(json, c);
		}else {
			return null;
		}
		try {
			if (json.has("id")&&!json.isNull("id")) {
				news.setId(json.getLong("id"));
			}
			
			if (json.has("catid")&&!json.isNull("catid")) {
				news.setCatid(json.getLong("catid"));
			}
			
			
			if (json.has("is_pics")&&!json.isNull("is_pics")) {
				news.setIs_pics(json.optString("is_pics", ""));
			}
			if (json.has("islink")&&!json.isNull("islink")) {
				news.setIslink(json.optString("islink", ""));
			}
			if (json.has("audiourl")&&!json.isNull("audiourl")) {
				news.setAudiourl(json.getString("audiourl"));
			}
			if (json.has("videopic")&&!json.isNull("videopic")) {
				news.setVideopic(json.getString("videopic"));
			}
			
			if (json.has("videourl")&&!json.isNull("videourl")) {
				news.setVideourl(json.getString("videourl"));
			}
			
			
			// color and topicid inside "data" override any values taken from the envelope above.
			if (json.has("color")&&!json.isNull("color")) {
				news.setColor(json.getString("color"));
			}
			if (json.has("topicid")&&!json.isNull("topicid")) {
				news.setTopicid(json.getString("topicid"));
			}
			
			
			if (json.has("atype")&&!json.isNull("atype")) {
				news.setAtype(json.getString("atype"));
			}
			if (json.has("label")&&!json.isNull("label")) {
				news.setLabel(json.getString("label"));
			}
			
			
			if (json.has("username")) {
				news.setUsername(json.getString("username"));
			}
			if (json.has("thumb")) {
				news.setThumb(json.getString("thumb"));
			}
			if (json.has("picsdes")&&!json.isNull("picsdes")) {
				news.setPicsdes(json.optString("picsdes", ""));
			}
			if (json.has("title")) {
				news.setTitle(json.getString("title"));
			}
			if (json.has("description")) {
				news.setDescription(json.getString("description"));
			}
			if (json.has("inputtime")) {
				news.setAddDate(json.getString("inputtime"));
			}
			if (json.has("copyfrom")) {
				news.setFrom(json.getString("copyfrom"));
			}
			if (json.has("url")) {
				news.setUrl(json.getString("url"));
			}
			if (json.has("comment_total")&&!json.isNull("comment_total")) {
				news.setCommentTotal(json.getInt("comment_total"));
			}
			if (json.has("is_addad")&&!json.isNull("is_addad")) {
				news.setIs_addad(json.optString("is_addad", ""));
			}
			// modelid has its own try, so a non-numeric value leaves it unset without aborting the
			// picture and content parsing that follows.
			if (json.has("modelid")&&!json.isNull("modelid")) {
				try {
					news.setModelid(json.getInt("modelid"));
				} catch (Exception e) {
				}
			}
			// siteid falls back to 1 when it is absent or null.
			if (json.has("siteid")&& !json.isNull("siteid")) {
				news.setSiteid(json.getInt("siteid"));
			}else {
				news.setSiteid(1);
			}
			JSONArray picArr;
			// Each picture entry must carry "alt" and "url". A missing one, or a non-array value,
			// throws into the outer catch, which returns the News with only the fields set before
			// this point.
			if (json.has("pictureurls")) {
				 picArr=json.getJSONArray("pictureurls");
				 if (picArr!=null) {
					List<Picture> picList=new ArrayList<Picture>();
					for (int i = 0,len=picArr.length(); i <len; i++) {
						Picture pic=new Picture();
						pic.setAlt(picArr.getJSONObject(i).getString("alt"));
						pic.setUrl(picArr.getJSONObject(i).getString("url"));
						picList.add(pic);
					}
					news.setPicList(picList);
				}
			}
			
			if (json.has("pics")) {
				 picArr=json.getJSONArray("pics");
				 if (picArr!=null) {
					List<Picture> picList=new ArrayList<Picture>();
					for (int i = 0,len=picArr.length(); i <len; i++) {
						Picture pic=new Picture();
						pic.setAlt(picArr.getJSONObject(i).getString("alt"));
						pic.setUrl(picArr.getJSONObject(i).getString("url"));
						picList.add(pic);
					}
					news.setPics(picList);
				}
			}
			
			
			// Each element of the content array is stored in order as a string. An empty array
			// gives an empty list, not an unset field.
			if (json.has("content")) {
				JSONArray contentArr=json.getJSONArray("content");
				List<String> content=new ArrayList<String>();
				for (int i = 0,len=contentArr.length(); i < len; i++) {
					content.add(contentArr.getString(i));
				}
				news.setContent(content);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return news;
	}
	
	
	/**
	 * Each value of the object, whatever its key, is one related article. Each entry has its own
	 * try, so an entry missing catid, id, inputtime, title or topicid is skipped while the others
	 * are kept. It returns null only for null input.
	 */
	private static List<News> getRelationNews(JSONObject json){
		List<News> newsList=null;
		if (json!=null) {
			newsList=new ArrayList<News>();
			Iterator<String> it=json.keys();
			while (it.hasNext()) {
				try {
					JSONObject obj=json.getJSONObject(it.next());
					News news=new News();
					news.setCatid(obj.getLong("catid"));
					news.setId(obj.getLong("id"));
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					long timestamp=obj.getLong("inputtime");
					// Same conversion from seconds to a yyyy-MM-dd date as the headline dates. A
					// new formatter is made for each entry.
					news.setAddDate(sdf.format((new Date(timestamp*1000L))));
					news.setTitle(obj.getString("title"));
					news.setLabel(obj.optString("label", ""));
					news.setAtype(obj.optString("atype", ""));
					news.setColor(obj.optString("color", ""));
					news.setTopicid(obj.getString("topicid"));
					news.setAudiourl(obj.optString("audiourl", ""));
					news.setVideopic(obj.optString("videopic", ""));
					news.setVideourl(obj.optString("videourl", ""));
					news.setIs_pics(obj.optString("is_pics", ""));
					news.setIslink(obj.optString("islink", ""));
					if (obj.has("tid")&&!obj.isNull("tid")) {
						news.setTid(obj.optString("tid"));
					}
					
					newsList.add(news);
				} catch (Exception e) {
				}
			}
		}
		
	
		return newsList;
	}
	
	/**
	 * Returns null for null input or on a JSONException. Otherwise it returns a News holding only
	 * the identifying and style fields present in the object.
	 */
	private static News getNextOrPreNews(JSONObject obj){
		News news=null;
		if (obj!=null) {
			try {
				news=new News();
				if (obj.has("id")&&!obj.isNull("id")) {
					news.setId(obj.getLong("id"));
				}
				
				if (obj.has("catid")&&!obj.isNull("catid")) {
					news.setCatid(obj.getLong("catid"));
				}
				if (obj.has("is_pics")&&!obj.isNull("is_pics")) {
					news.setIs_pics(obj.optString("is_pics", ""));
				}
				if (obj.has("islink")&&!obj.isNull("islink")) {
					news.setIslink(obj.optString("islink", ""));
				}
				
				if (obj.has("audiourl")&&!obj.isNull("audiourl")) {
					news.setAudiourl(obj.getString("audiourl"));
				}
					if (obj.has("videopic")&&!obj.isNull("videopic")) {
						news.setVideopic(obj.getString("videopic"));
					}
					if (obj.has("videourl")&&!obj.isNull("videourl")) {
						news.setVideourl(obj.getString("videourl"));
					}
					
					if (obj.has("color")&&!obj.isNull("color")) {
						news.setColor(obj.getString("color"));
					}
					if (obj.has("topicid")&&!obj.isNull("topicid")) {
						news.setTopicid(obj.getString("topicid"));
					}
					if (obj.has("atype")&&!obj.isNull("atype")) {
						news.setAtype(obj.getString("atype"));
					}
					if (obj.has("label")&&!obj.isNull("label")) {
						news.setLabel(obj.getString("label"));
					}
					if (obj.has("tid")&&!obj.isNull("tid")) {
						news.setTid(obj.optString("tid"));
					}
			} catch (JSONException e) {
				e.printStackTrace();
				news=null;
			}
		}
		
		return news;
	}
	
	
	// Returns the "data" object when "result" is true; otherwise shows a toast and returns null.
	private static JSONObject getJSONObjectResultData(JSONObject json,Context c){
		try {
			// getBoolean throws when "result" is missing or not a boolean. So does getJSONObject
			// when "data" is not an object. Both land in the catch, which shows the generic error
			// string.
			if (json.getBoolean("result")) {
				json=json.getJSONObject("data");
			} else {
				// If "msg" is absent, getString throws and the generic error toast replaces the
				// server message.
				Toast.makeText(c, json.getString("msg"), Toast.LENGTH_SHORT).show();
				json=null;
			}
		} catch (Exception e) {
			Toast.makeText(c, R.string.error_occur, Toast.LENGTH_SHORT).show();
			json=null;
		}
		return json;
	}
	
	// Returns the "data" array when "result" is true; otherwise shows a toast and returns null.
	private static JSONArray getJSONArrayResultData(JSONObject json,Context c){
		JSONArray jsonArray=null;
		try {
			// This check and its toasts are separate from the "data" read below. Toasts are shown
			// only for a false or unreadable "result", never for bad "data".
			if (!json.getBoolean("result")) {
				Toast.makeText(c, json.getString("msg"), Toast.LENGTH_SHORT).show();
				return jsonArray;
			}
		} catch (Exception e) {
			Toast.makeText(c, R.string.error_occur, Toast.LENGTH_SHORT).show();
			return jsonArray;
		}
		try {
			// When "result" is true but "data" is missing or not an array, null is returned
			// silently. This differs from the object variant, which shows a toast in that case.
			jsonArray=json.getJSONArray("data");
		} catch (Exception e) {
			jsonArray=null;
		}
		return jsonArray;
	}
	
	/**
	 * Returns null when the unwrap fails. Otherwise one failing item ends the loop, and the items
	 * before it are returned. For example, with five items where the third has a non-numeric
	 * comment_total, the list holds two.
	 */
	public static ArrayList<News> getNewsListFromJSONObject(JSONObject jsondata,Context c){
		JSONArray jsonArray=getJSONArrayResultData(jsondata, c);
		if (jsonArray!=null) {
			ArrayList<News> newsList=new ArrayList<News>();
			int len=jsonArray.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject obj=jsonArray.getJSONObject(i);
					News news=new News();
					if (obj.has("id")&&!obj.isNull("id")) {
						news.setId(obj.getLong("id"));
					}
					if (obj.has("audiourl")&&!obj.isNull("audiourl")) {
						news.setAudiourl(obj.getString("audiourl"));
					}
					if (obj.has("videopic")&&!obj.isNull("videopic")) {
						news.setVideopic(obj.getString("videopic"));
					}
					if (obj.has("videourl")&&!obj.isNull("videourl")) {
						news.setVideourl(obj.getString("videourl"));
					}
					if (obj.has("catid")&&!obj.isNull("catid")) {
						news.setCatid(obj.getLong("catid"));
					}
					if (obj.has("url")&&!obj.isNull("url")) {
						news.setUrl(obj.optString("url", ""));
					}
					if (obj.has("is_pics")&&!obj.isNull("is_pics")) {
						news.setIs_pics(obj.optString("is_pics", ""));
					}
					if (obj.has("islink")&&!obj.isNull("islink")) {
						news.setIslink(obj.optString("islink", ""));
					}
					if (obj.has("color")&&!obj.isNull("color")) {
						news.setColor(obj.optString("color", ""));
					}
					if (obj.has("topicid")&&!obj.isNull("topicid")) {
						news.setTopicid(obj.getString("topicid"));
					}
					if (obj.has("atype")&&!obj.isNull("atype")) {
						news.setAtype(obj.optString("atype", ""));
					}
					if (obj.has("label")&&!obj.isNull("label")) {
						news.setLabel(obj.optString("label", ""));
					}
					if (obj.has("title")) {
						news.setTitle(obj.getString("title"));
					}
					if (obj.has("description")) {
						news.setDescription(obj.getString("description"));
					}
					if (obj.has("thumb")) {
						news.setThumb(obj.getString("thumb"));
					}
					if (obj.has("inputtime")) {
						news.setAddDate(obj.getString("inputtime"));
					}
					if (obj.has("comment_total")&&!obj.isNull("comment_total")) {
						news.setCommentTotal(obj.getInt("comment_total"));
					}
					if (obj.has("pictureurls")&&!obj.isNull("pictureurls")) {
						news.setPictureurls(obj.getInt("pictureurls"));
					}
					if (obj.has("favorite")&&!obj.isNull("favorite")) {
						news.setFavorite(obj.getInt("favorite"));
					}
					if (obj.has("tid")&&!obj.isNull("tid")) {
						news.setTid(obj.optString("tid"));
					}
					if (obj.has("hits")&&!obj.isNull("hits")) {
						news.setHits(obj.optString("hits"));
					}
					if (obj.has("extra_url")&&!obj.isNull("extra_url")) {
						news.setExtra_url(obj.optString("extra_url"));
					}
					if (obj.has("picurls")&&!obj.isNull("picurls")) {
						JSONArray tempArray=obj.optJSONArray("picurls");
						if (tempArray!=null&&tempArray.length()>0) {
							List<String> tempList=new ArrayList<String>();
							for (int k = 0; k < tempArray.length(); k++) {
								tempList.add(tempArray.getString(k));
							}
							news.setPicurls(tempList);
						}
					}
					newsList.add(news);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			return newsList;
		}
		return null;
	}
	
	/**
	 * Same contract as the news list: null on a failed unwrap, and the list is truncated at the
	 * first item that throws. Fields absent from an item keep the Comment defaults.
	 */
	public static ArrayList<Comment> getRepingListFromJSONObject(JSONObject json,Context c){
		JSONArray jsonArray=getJSONArrayResultData(json, c);
		if (jsonArray!=null) {
			ArrayList<Comment> commentList=new ArrayList<Comment>();
			for (int i = 0,len=jsonArray.length(); i < len; i++) {
				try {
				JSONObject obj=jsonArray.getJSONObject(i);
				Comment comment=new Comment();
				if (obj.has("commentid")) {
					comment.setCommentid(obj.getString("commentid"));
				}
				if (obj.has("content")) {
					comment.setContent(obj.getString("content"));
				}
				if (obj.has("title")) {
					comment.setTitle(obj.getString("title"));
				}
				if (obj.has("url")) {
					comment.setUrl(obj.getString("url"));
				}
				if (obj.has("username")) {
					comment.setUsername(obj.getString("username"));
				}
				if (obj.has("catid")&&!obj.isNull("catid")) {
					comment.setCatid(obj.getInt("catid"));
				}
				if (obj.has("id")&&!obj.isNull("id")) {
					comment.setId(obj.getInt("id"));
				}
				if (obj.has("type")&&!obj.isNull("type")) {
					comment.setType(obj.getInt("type"));
				}
				commentList.add(comment);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			return commentList;
		}
		return null;
	}
	
	
	/**
	 * Takes a bare array with no "result" envelope, so no toast is shown. The result is never
	 * null, though it is cut short at the first item that throws.
	 */
	public static ArrayList<News> getFavNewsListFromJSONObject(JSONArray json,Context c){
        ArrayList<News> newsList=new ArrayList<News>();
        for (int i = 0,len=json.length(); i < len; i++) {
        	try {
        		JSONObject obj=json.getJSONObject(i);
                News news=new News();
                if (obj.has("id")&&!obj.isNull("id")) {
                	news.setId(obj.getLong("id"));
				}
                if (obj.has("catid")&&!obj.isNull("catid")) {
                	news.setCatid(obj.getLong("catid"));
				}
                if (obj.has("is_pics")&&!obj.isNull("is_pics")) {
					news.setIs_pics(obj.optString("is_pics", ""));
				}
				if (obj.has("islink")&&!obj.isNull("islink")) {
					news.setIslink(obj.optString("islink", ""));
				}
                if (obj.has("audiourl")&&!obj.isNull("audiourl")) {
                	news.setAudiourl(obj.getString("audiourl"));
				}
                if (obj.has("videopic")&&!obj.isNull("videopic")) {
                	news.setVideopic(obj.getString("videopic"));
				}
                
                
                if (obj.has("videourl")&&!obj.isNull("videourl")) {
                	news.setVideourl(obj.getString("videourl"));
				}
                
                
                if (obj.has("color")&&!obj.isNull("color")) {
                	news.setColor(obj.getString("color"));
				}
					if (obj.has("topicid")&&!obj.isNull("topicid")) {
						news.setTopicid(obj.getString("topicid"));
					}
					if (obj.has("atype")&&!obj.isNull("atype")) {
						news.setAtype(obj.optString("atype", ""));
					}
					if (obj.has("label")&&!obj.isNull("label")) {
						news.setLabel(obj.optString("label", ""));
					}
                
                if (obj.has("title")) {
                	news.setTitle(obj.getString("title"));
				}
                if (obj.has("description")) {
                	news.setDescription(obj.getString("description"));
				}
                if (obj.has("thumb")) {
                	news.setThumb(obj.getString("thumb"));
				}
                if (obj.has("inputtime")) {
					news.setAddDate(obj.getString("inputtime"));
				}
        		if (obj.has("url")) {
					news.setUrl(obj.getString("url"));
				}
                if (obj.has("comment_total")&&!obj.isNull("comment_total")) {
                	news.setCommentTotal(obj.getInt("comment_total"));
				}
                // Both spellings are accepted. When both are present, "modelid" wins because it is
                // read second.
                if (obj.has("modle_id")&&!obj.isNull("modle_id")) {
                	news.setModelid(obj.getInt("modle_id"));
				}
                if (obj.has("modelid")&&!obj.isNull("modelid")) {
                	news.setModelid(obj.getInt("modelid"));
                }
                if (obj.has("tid")&&!obj.isNull("tid")) {
					news.setTid(obj.optString("tid"));
				}
                // siteid falls back to 1 when it is absent or null, matching jsonObject2News.
                if (obj.has("siteid")&&!obj.isNull("siteid")) {
					news.setSiteid(obj.getInt("siteid"));
				}else {
					news.setSiteid(1);
				}
                newsList.add(news);
            } catch (Exception e) {
            	e.printStackTrace();
            	break;
            }
        }
        return newsList;
	}
	
	/**
	 * Every field is required. A missing id, content, username, creat_at or ip ends the list at
	 * that item. One formatter is shared by the loop because it runs on a single thread.
	 */
	public static ArrayList<Comment> getCommentListFromJSONObject(JSONObject jsondata,Context c){
		JSONArray jsonArray=getJSONArrayResultData(jsondata, c);
		if (jsonArray!=null) {
			ArrayList<Comment> commentList=new ArrayList<Comment>();
			int len=jsonArray.length();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (int i = 0; i < len; i++) {
				try {
					JSONObject obj=jsonArray.getJSONObject(i);
					Comment comment=new Comment();
					comment.setId(obj.getInt("id"));
					comment.setComment(obj.getString("content"));
					comment.setUsername(obj.getString("username"));
					// creat_at is in seconds and is scaled to milliseconds with a long multiply,
					// then shown with the time of day down to seconds.
					comment.setAddtime(sdf.format(new Date(obj.getLong("creat_at")*1000L)));
					comment.setIp(obj.getString("ip"));
					commentList.add(comment);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			return commentList;
		}
		return null;
	}
	
	
	/**
	 * Reads data.lists directly, with no "result" check and no toast. Every listed field except
	 * videoid, tid and catid is required. The first missing one stops parsing, and the items added
	 * before it are returned.
	 */
	public static List<SpecialNews> getSpecialNewsFromJson(JSONObject all){
		List<SpecialNews> datas=new ArrayList<SpecialNews>();
		try {
			JSONObject obj=all.getJSONObject("data");
			if (obj!=null) {
				JSONArray dataList=obj.getJSONArray("lists");
				if (dataList!=null&&dataList.length()>0) {
					for (int i = 0; i < dataList.length(); i++) {
						SpecialNews news=new SpecialNews();
						news.setCurl(dataList.getJSONObject(i).getString("curl"));
						news.setDescription(dataList.getJSONObject(i).getString("description"));
						news.setId(dataList.getJSONObject(i).getString("id"));
						news.setInputtime(dataList.getJSONObject(i).getString("inputtime"));
						news.setIsdata(dataList.getJSONObject(i).getString("isdata"));
						news.setIslink(dataList.getJSONObject(i).getString("islink"));
						news.setKeywords(dataList.getJSONObject(i).getString("keywords"));
						news.setListorder(dataList.getJSONObject(i).getString("listorder"));
						news.setSearchid(dataList.getJSONObject(i).getString("searchid"));
						news.setSpecialid(dataList.getJSONObject(i).getString("specialid"));
						news.setStyle(dataList.getJSONObject(i).getString("style"));
						news.setThumb(dataList.getJSONObject(i).getString("thumb"));
						news.setTitle(dataList.getJSONObject(i).getString("title"));
						news.setTypeid(dataList.getJSONObject(i).getString("typeid"));
						news.setUpdatetime(dataList.getJSONObject(i).getString("updatetime"));
						news.setUrl(dataList.getJSONObject(i).getString("url"));
						news.setUserid(dataList.getJSONObject(i).getString("userid"));
						news.setUsername(dataList.getJSONObject(i).getString("username"));
						news.setVideoid(dataList.getJSONObject(i).optString("videoid"));
						news.setAtype(dataList.getJSONObject(i).getString("atype"));
						news.setTid(dataList.getJSONObject(i).optString("tid"));
						
						// optString gives "" for a missing key and "null" for a JSON null. A JSON
						// null hits the else branch. A missing key passes this test, but optString
						// with the fallback then returns "7". So missing and null both end up as
						// "7", and any other value is kept as sent.
						if (dataList.getJSONObject(i).optString("catid")!=null&&
								!dataList.getJSONObject(i).optString("catid").equals("null")) {
							news.setCatid(dataList.getJSONObject(i).optString("catid","7"));
						}else {
							news.setCatid("7");
						}
						
						
						datas.add(news);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return datas;
	}
	
	
	/**
	 * Reads the "info" object from the given json with no envelope check. A missing field stops
	 * parsing, yet a non-null info is still returned with only the earlier fields set.
	 */
	public static SpecialNewsInfo getSpecialInfoFormJson(JSONObject json){
		SpecialNewsInfo info=new SpecialNewsInfo();
		try {
			JSONObject obj=json.getJSONObject("info");
			info.setAid(obj.getString("aid"));
			info.setBanner(obj.getString("banner"));
			info.setCreatetime(obj.getString("createtime"));
			info.setCss(obj.getString("css"));
			info.setDescription(obj.getString("description"));
			info.setDisabled(obj.getString("disabled"));
			info.setElite(obj.getString("elite"));
			info.setFilename(obj.getString("filename"));
			info.setId(obj.getString("id"));
			info.setIndex_template(obj.getString("index_template"));
			info.setIshtml(obj.getString("ishtml"));
			info.setIspage(obj.getString("ispage"));
			info.setIsvideo(obj.getString("isvideo"));
			info.setList_template(obj.getString("list_template"));
			info.setListorder(obj.getString("listorder"));
			info.setPics(obj.getString("pics"));
			info.setShow_template(obj.getString("show_template"));
			info.setSiteid(obj.getString("siteid"));
			info.setStyle(obj.getString("style"));
			info.setThumb(obj.getString("thumb"));
			info.setTitle(obj.getString("title"));
			info.setTypeids(obj.getString("typeids"));
			info.setUrl(obj.getString("url"));
			info.setUserid(obj.getString("userid"));
			info.setUsername(obj.getString("username"));
			info.setVoteid(obj.getString("voteid"));
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Returns null when "ads" is absent, or when Utils.isEmpty reports the image url as empty. If
	 * "ads" exists but a later field is missing, the Adv is returned with the fields read before
	 * it.
	 */
	public static Adv getAdvFromJson(JSONObject all){
		Adv adv=null;
		try {
			JSONObject obj=all.getJSONObject("ads");
			adv=new Adv();
			adv.setAdvPic(obj.getString("imageurl"));
			adv.setLinkurl(obj.getString("linkurl"));
			adv.setName(obj.getString("name"));
			adv.setType(obj.getString("type"));
			if (Utils.isEmpty(adv.getAdvPic())) {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return adv;
	}
	
	/**
	 * Same headline parsing as in jsonArraySubTabNews, without the envelope or toasts. Returns
	 * null when "hd" is absent or null, and returns the items parsed so far if one throws.
	 */
	public static List<News> getHdList(JSONObject json){

		ArrayList<News> hdList=null ;
		try {
			if (json.has("hd")&&!json.isNull("hd")) {
				JSONArray arr=json.getJSONArray("hd");
				if (hdList==null) {
					hdList=new ArrayList<News>();
				}
				for (int i = 0; i < arr.length(); i++) {
					News news=new News();
					JSONObject obj=arr.getJSONObject(i);
					if (obj.has("catid")) {
						news.setCatid(obj.getLong("catid"));
					}
					if (obj.has("url")) {
						news.setUrl(obj.optString("url", ""));
					}
					if (obj.has("color")&&!obj.isNull("color")) {
						news.setColor(obj.getString("color"));
					}
					if (obj.has("audiourl")&&!obj.isNull("audiourl")) {
						news.setAudiourl(obj.getString("audiourl"));
					}
					if (obj.has("videopic")&&!obj.isNull("videopic")) {
						news.setVideopic(obj.getString("videopic"));
					}
					
					if (obj.has("videourl")&&!obj.isNull("videourl")) {
						news.setVideourl(obj.getString("videourl"));
					}
					
					if (obj.has("is_pics")&&!obj.isNull("is_pics")) {
						news.setIs_pics(obj.optString("is_pics", ""));
					}
					if (obj.has("islink")&&!obj.isNull("islink")) {
						news.setIslink(obj.optString("islink", ""));
					}
					if (obj.has("topicid")&&!obj.isNull("topicid")) {
						news.setTopicid(obj.getString("topicid"));
					}
					
					if (obj.has("description")) {
						news.setDescription(obj.getString("description"));
					}
					if (obj.has("id")) {
						news.setId(obj.getLong("id"));
					}
					if (obj.has("inputtime")) {
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						long timestamp=obj.getLong("inputtime");
						news.setAddDate(sdf.format((new Date(timestamp*1000L))));
					}
					if (obj.has("thumb")) {
						news.setThumb(obj.getString("thumb"));
					}
					if (obj.has("title")) {
						news.setTitle(obj.getString("title"));
					}
					if (obj.has("atype")) {
						news.setAtype(obj.getString("atype"));
					}
					if (obj.has("label")) {
						news.setLabel(obj.getString("label"));
					}
					// Only presence is checked here, so a JSON null tid still reaches optString.
					// The other tid reads skip JSON null values.
					if (obj.has("tid")) {
							news.setTid(obj.optString("tid"));
					}
					hdList.add(news);
				}
			}
			
			
		} catch (Exception e) {
		}

	
		return hdList;
		
	}
	
}
