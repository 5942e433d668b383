/*
 * Holds one download record and converts it to and from database rows. toContentValues writes a
 * full row, toProgressValues only the columns a transfer changes, and fromCursor rebuilds a record
 * by reversing the URL encoding and the state codes. A record's identity is its id together with
 * its type.
 */
package com.tallatix.foundation.framework.download;

import android.content.ContentValues;
import android.database.Cursor;

import java.net.URLDecoder;
import java.net.URLEncoder;

public final class DownloadInfo {
	public long id;
	public long size;
	/**
	 * Bytes written so far. DownloadTask completes a download only when this equals size.
	 */
	public long sizeLoaded;
	public long time;
	public int type;
	public String name;
	public String fileUrl;
	public String savePath;
	public String iconUrl;
	public DownloadState state;
	public String extra;
	public String extraTwo;
	public String extraThree;
	/**
	 * None of these three flags is written by toContentValues, so a record read back through
	 * fromCursor has all three true again.
	 */
	public boolean visible = true;
	public boolean resumable = true;
	public boolean cancellable = true;

	public enum DownloadState {
		Downloading, Complete, Error, Pause, Waiting;
	}

	@Override
	public int hashCode() {
		// The cast applies to id before the multiply, so id is cut to an int first; for example,
		// id 3 with type 2 gives 30002. Equal records share id and type, and so share this hash.
		return (int) id * 10000 + type;
	}

	@Override
	public boolean equals(Object o) {
		// Only id and type are compared, as in hashCode.
		return o instanceof DownloadInfo && id == ((DownloadInfo) o).id && type == ((DownloadInfo) o).type;
	}

	/**
	 * name, fileUrl, savePath and state must be non-null, because URLEncoder.encode and the switch
	 * throw NullPointerException on null. A null icon or extra value leaves its column out.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", URLEncoder.encode(name));
		values.put("file_url", URLEncoder.encode(fileUrl));
		if (iconUrl != null) {
			values.put("icon_url", URLEncoder.encode(iconUrl));
		}
		values.put("time", time);
		values.put("size_loaded", sizeLoaded);
		values.put("size", size);
		values.put("save_path", URLEncoder.encode(savePath));
		values.put("type", type);
		if (extra != null) {
			values.put("extra", URLEncoder.encode(extra));
		}
		if (extraTwo != null) {
			values.put("extra2", URLEncoder.encode(extraTwo));
		}
		if (extraThree != null) {
			values.put("extra3", URLEncoder.encode(extraThree));
		}
		// The codes are Error 1, Downloading 2, Complete 3, Pause 4 and Waiting 5. fromCursor maps
		// them back, so all three switches must change together.
		switch (state) {
			case Downloading:
				values.put("state", 2);
				break;
			case Error:
				values.put("state", 1);
				break;
			case Pause:
				values.put("state", 4);
				break;
			case Complete:
				values.put("state", 3);
				break;
			case Waiting:
				values.put("state", 5);
				break;
			default:
				values.put("state", 1);
				break;
		}
		return values;
	}

	/**
	 * Leaves the identity and path columns untouched; state must be non-null here too.
	 */
	public ContentValues toProgressValues() {
		ContentValues values = new ContentValues();
		values.put("time", time);
		values.put("size_loaded", sizeLoaded);
		values.put("size", size);
		switch (state) {
			case Downloading:
				values.put("state", 2);
				break;
			case Error:
				values.put("state", 1);
				break;
			case Pause:
				values.put("state", 4);
				break;
			case Complete:
				values.put("state", 3);
				break;
			case Waiting:
				values.put("state", 5);
				break;
			default:
				values.put("state", 1);
				break;
		}
		return values;
	}

	/**
	 * The cursor must already sit on a row. Any exception is printed and null is returned, so
	 * callers must check the result.
	 */
	public static DownloadInfo fromCursor(Cursor cursor) {
		try {
			DownloadInfo info = new DownloadInfo();
			info.id = cursor.getLong(cursor.getColumnIndex("id"));
			info.name = URLDecoder.decode(cursor.getString(cursor.getColumnIndex("name")));
			info.fileUrl = URLDecoder.decode(cursor.getString(cursor.getColumnIndex("file_url")));
			info.size = cursor.getLong(cursor.getColumnIndex("size"));
			info.time = cursor.getLong(cursor.getColumnIndex("time"));
			info.sizeLoaded = cursor.getLong(cursor.getColumnIndex("size_loaded"));
			info.savePath = URLDecoder.decode(cursor.getString(cursor.getColumnIndex("save_path")));
			// An absent extra column comes back as an empty string, unlike iconUrl, which stays
			// null.
			info.extra = cursor.getString(cursor.getColumnIndex("extra"));
			if (info.extra == null) {
				info.extra = "";
			} else {
				info.extra = URLDecoder.decode(info.extra);
			}
			info.extraTwo = cursor.getString(cursor.getColumnIndex("extra2"));
			if (info.extraTwo == null) {
				info.extraTwo = "";
			} else {
				info.extraTwo = URLDecoder.decode(info.extraTwo);
			}
			info.extraThree = cursor.getString(cursor.getColumnIndex("extra3"));
			if (info.extraThree == null) {
				info.extraThree = "";
			} else {
				info.extraThree = URLDecoder.decode(info.extraThree);
			}
			info.type = cursor.getInt(cursor.getColumnIndex("type"));
			if (cursor.getString(cursor.getColumnIndex("icon_url")) != null) {
				info.iconUrl = URLDecoder.decode(cursor.getString(cursor.getColumnIndex("icon_url")));
			}

			int state = cursor.getInt(cursor.getColumnIndex("state"));
			switch (state) {
				case 3:
					info.state = DownloadState.Complete;
					break;
				case 2:
					info.state = DownloadState.Downloading;
					break;
				case 1:
					info.state = DownloadState.Error;
					break;
				case 4:
					info.state = DownloadState.Pause;
					break;
				case 5:
					info.state = DownloadState.Waiting;
					break;
				// An unknown code, such as 0, is read as Error.
				default:
					info.state = DownloadState.Error;
					break;
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
