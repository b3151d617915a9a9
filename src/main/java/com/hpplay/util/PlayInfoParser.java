/*
 * Reads a key/value XML playback reply into a PlayInfo. Each key element's text becomes the
 * current mark, and a following string or integer element is stored into the field that mark
 * names; the mark stays until the next key, so later value elements of the matching type overwrite
 * that field. Unknown keys and other elements are skipped, and the partly filled PlayInfo is
 * returned on any error.
 */
package com.hpplay.util;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.hpplay.model.PlayInfo;

/**
 * 播放状态信息
 */
public class PlayInfoParser {

	public static PlayInfo parse(InputStream inStream) {
		PlayInfo playInfo=new PlayInfo();
			try {
				XmlPullParserFactory pullFactory = XmlPullParserFactory
						.newInstance();
				XmlPullParser xmlPullParser = pullFactory.newPullParser();
				// 设置xml资源的input
				xmlPullParser.setInput(inStream, "UTF-8");
				// Example: <key>Duration</key><integer>120</integer> sets mark to Duration on the
				// key tag, then the integer tag calls setDuration(120).
				int event = xmlPullParser.getEventType();
				String mark = null;
				while (event != XmlPullParser.END_DOCUMENT) {

					// getName is null for text events, so the literal-first equals calls below are
					// simply false there.
					String name = xmlPullParser.getName();

					try {
						switch (event) {
						case XmlPullParser.START_TAG: { // 开始标签
							if ("key".equals(name)) {
								// nextText leaves the parser on the key's end tag, and the checks
								// below then see name key, which matches no value type.
								mark = xmlPullParser.nextText();
							}
							// Key names are compared case-sensitively, as in sessionID, Duration
							// and Position.
							if ("category".equals(mark)) {
								if ("string".equals(name)) {
									String catory = xmlPullParser.nextText();
									playInfo.setCategory(catory);
								}
							} else if ("sessionID".equals(mark)) {
								if ("integer".equals(name)) {
									int sessionId = Integer
											.valueOf(xmlPullParser.nextText());
									playInfo.setSessionId(sessionId);
								}
							} else if ("state".equals(mark)) {
								if ("string".equals(name)) {
									String state = xmlPullParser.nextText();
									// A state such as playerror or playfailure is stored as error.
									if (state.contains("error") || state.contains("playfaile") || state.contains("playfailure")) {
										playInfo.setState("error");
									} else {
										playInfo.setState(state);
									}
								}
							} else if ("Duration".equals(mark)) {
								if ("integer".equals(name)) {
									int duration = Integer.valueOf(xmlPullParser
											.nextText());
									playInfo.setDuration(duration);
								}
							} else if ("vdlist".equals(mark)) {
								if ("string".equals(name)) {
									String VdList = xmlPullParser.nextText();
									playInfo.setVdList(VdList);;
								}
							} else if ("vdnumber".equals(mark)) {
								if ("integer".equals(name)) {
									// vdnumber and vdeid come from integer elements but are stored
									// as text without parsing, so they cannot throw.
									String VdNumber = xmlPullParser.nextText();
									playInfo.setVdNumber(VdNumber);
								}
							} else if ("Position".equals(mark)) {
								if ("integer".equals(name)) {
									int position = Integer.valueOf(xmlPullParser
											.nextText());
									playInfo.setPosition(position);
								}
							} else if ("reason".equals(mark)) {
								//播放结束原因
								if ("string".equals(name)) {
									String reason = xmlPullParser.nextText();
									playInfo.setReason(reason);
								}
							} else if ("packagename".equals(mark)) {
								if ("string".equals(name)) {
									String packagename = xmlPullParser.nextText();
									playInfo.setPackageName(packagename);
								}
							} else if ("vdeid".equals(mark)) {
								if ("integer".equals(name)) {
									String currentNo = xmlPullParser.nextText();
									playInfo.setVdEid(currentNo);
								}
							} else if ("stoptype".equals(mark)) {
								if ("string".equals(name)) {
									String stopType = xmlPullParser.nextText();
									playInfo.setStopType(stopType);
								}
							} else if ("volumemax".equals(mark)) {
								if ("integer".equals(name)) {
									int volumeMax = Integer.valueOf(xmlPullParser.nextText());
									playInfo.setVolumeMax(volumeMax);
								}
							} else if ("currentvolume".equals(mark)) {
								if ("integer".equals(name)) {
									int currentVolume = Integer.valueOf(xmlPullParser.nextText());
									playInfo.setCurrentVolume(currentVolume);
								}
							} else if ("currentno".equals(mark)) {
								if ("integer".equals(name)) {
									int currentno = Integer.valueOf(xmlPullParser.nextText());
									playInfo.setCurrentNo(currentno);
								}
							} else if ("currentpageurl".equals(mark)) {
								if ("string".equals(name)) {
									String pageUrl = xmlPullParser.nextText();
									playInfo.setCurrentPageUrl(pageUrl);
								}
							}
							break;
						}
						}
						event = xmlPullParser.next(); // 将当前节点带到下一个节点
						
					} catch (Exception e) {
						e.printStackTrace();
						// A non-numeric integer value or malformed XML ends parsing here and
						// returns the fields filled so far.
						return playInfo;
					}
				}
			} catch (Exception e) {
				// A failure creating the parser or setting its input lands here, returning an
				// empty PlayInfo.
				e.printStackTrace();
			}
		
		return playInfo;
	}

}
