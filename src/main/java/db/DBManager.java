/*
 * Stores feed items and their images in a local SQLite database with two tables: node rows holding
 * a type, read flag, title, description, author, link, date and content, and image rows that point
 * back to a node through nodeid_fk. Every public method opens a writable connection into the
 * shared static db, runs one insert, update, delete or query, and closes the connection again in a
 * finally block, so no connection stays open between calls. Queries return each row as a String
 * array in table column order. SQL errors caught here are shown to the user as a toast through the
 * context saved by the constructor.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class DBManager extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which discards both tables and all their
	 * rows.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "RSSReader.db";

	/**
	 * Package-visible name of the node table; the image table's foreign key refers to its id
	 * column.
	 */
	static final String TABLE_NAME = "_tblnode";

	// titles and description fields
	private static final String ID = "id";
	private static final String TYPE = "type";
	private static final String ISREAD = "is_read";
	private static final String TITLE = "title";
	private static final String DESC = "desc";
	private static final String AUTHOR = "author";
	private static final String LINK = "link";
	private static final String CONTENT = "content";
	private static final String DATE = "date";

	private static final String TABLE_NAME_IMAGE = "img";
	private static final String ID_IMG = "id";
	private static final String LINK_IMG = "link";
	private static final String IS_DOWNLOADED = "isdownloaded";
	/**
	 * Column in the image table holding the id of the node row the image belongs to.
	 */
	private static final String NODEID_FK = "nodeid_fk";
	private static final String IMG_NAME = "imgname";

	/**
	 * Shared by all instances and reassigned on every call, then closed before the method returns,
	 * so it holds no usable connection between calls.
	 */
	static SQLiteDatabase db;
	/**
	 * Static, so toasts from any instance use the context of the most recently constructed one.
	 */
	private static Context ctx;
	String DB_PATH = "/data/data/com.syretor.window/databases/RSSReader.db";

	public DBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		ctx = context;
	}

	public void insertNodes(String Title, String Description, String Author,
			String Date, String Link, String Isread, String Type,
			String Content) {
		db = getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(TYPE, Type);
			values.put(ISREAD, Isread);
			values.put(TITLE, Title);
			values.put(DESC, Description);
			values.put(AUTHOR, Author);
			values.put(LINK, Link);
			values.put(DATE, Date);
			values.put(CONTENT, Content);

			// SQLiteDatabase.insert reports a row it cannot store by returning -1 instead of
			// throwing, so such failures of this insert do not reach the catch below.
			db.insert(TABLE_NAME, null, values);

		} catch (SQLException e) {
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			db.close();
		}
	}

	public void insertImage(String Link, String IsDownloaded, int nodeID,
			String imageName) {
		db = getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put(LINK, Link);
			values.put(IS_DOWNLOADED, IsDownloaded);
			// While foreign keys are enforced, nodeID must match an existing node id, otherwise
			// the row is refused.
			values.put(NODEID_FK, nodeID);
			values.put(IMG_NAME, imageName);

			db.insert(TABLE_NAME_IMAGE, null, values);

		} catch (SQLException e) {
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			db.close();
		}
	}



	public void deleteAllNodes(String catType) {
		db = getWritableDatabase();
		// The type is bound as a parameter; with foreign keys enabled, the image rows of every
		// deleted node are removed too by the cascade.
		String sql = String.format("Delete from %s where %s = ?",TABLE_NAME,TYPE);
		db.execSQL(sql, new Object[] { catType });
		db.close();
	}
	
	public void updateNodes(int id) {
		db = getWritableDatabase();
		try {
			// The read flag is stored as the text '1'; id is an int, so it can be formatted
			// straight into the SQL, and for id 7 this runs Update _tblnode set is_read = '1'
			// where id = 7.
			String sql = String.format("Update %s set %s = '1' where %s = %s",
					TABLE_NAME, ISREAD, ID, id);
			db.execSQL(sql);
		} catch (SQLException e) {
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			db.close();
		}
	}

	public void updateImages(int id) {
		db = getWritableDatabase();
		try {
			// Marks an image as downloaded with '1'; ID is "id", the same name as the image
			// table's key column.
			String sql = String
					.format("Update %s set %s = '1' where %s = %s",
							TABLE_NAME_IMAGE, IS_DOWNLOADED, ID, id);
			db.execSQL(sql);
		} catch (SQLException e) {
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			db.close();
		}
	}
	
	
	/**
	 * Returns every node of the given type in storage order, each as nine strings: id, type,
	 * is_read, title, desc, author, link, date, content; an unmatched type gives an empty list.
	 */
	public List<String[]> SelectNode(String type) {
		db = getWritableDatabase();

		List<String[]> lst = new ArrayList<String[]>();
		try {
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "+TYPE+"=?";
			String[] selectionArgs = { type};
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				do {
					// Column indexes follow the CREATE TABLE order in onCreate, so adding or
					// reordering columns must be mirrored here and in the other node queries.
					String[] row = { cursor.getString(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8) };
					lst.add(row);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (SQLException e) {
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			db.close();
		}

		return lst;
	}

	/**
	 * Sorted newest first by id, but no loop follows moveToFirst, so the list holds at most the
	 * single node with the highest id.
	 */
	public List<String[]> SelectNode() {
		db = getWritableDatabase();

		List<String[]> lst = new ArrayList<String[]>();
		try {
			String sql = "SELECT * FROM " + TABLE_NAME + " order by id desc";

			Cursor cursor = db.rawQuery(sql,null);
			if (cursor.moveToFirst()) {
					String[] row = { cursor.getString(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8) };
					lst.add(row);
			}
			cursor.close();

		} catch (SQLException e) {
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			db.close();
		}

		return lst;
	}
	
	/**
	 * Looks a node up by its primary key, so the list has one row or none.
	 */
	public List<String[]> SelectNode(int _id) {
		db = getWritableDatabase();

		List<String[]> lst = new ArrayList<String[]>();
		try {
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "+ID+"=?";
			String[] selectionArgs = { String.valueOf(_id)};
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				do {
					String[] row = { cursor.getString(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8) };
					lst.add(row);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (SQLException e) {
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			db.close();
		}

		return lst;
	}
	
	//Images
	public List<String[]> SelectImage(String link) {
		// Finds image rows whose link equals the given address, each as five strings: id, link,
		// isdownloaded, nodeid_fk, imgname.
		db = getWritableDatabase();

		List<String[]> lst = new ArrayList<String[]>();
		try {
			String sql = "SELECT * FROM " + TABLE_NAME_IMAGE + " WHERE "+LINK_IMG+"=?";
			String[] selectionArgs = { link};
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				do {
					String[] row = { cursor.getString(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4)};
					lst.add(row);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (SQLException e) {
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			db.close();
		}

		return lst;
	}	
	/**
	 * Returns every image row regardless of node or download state.
	 */
	public List<String[]> SelectImage() {
		db = getWritableDatabase();

		List<String[]> lst = new ArrayList<String[]>();
		try {
			String sql = "SELECT * FROM " + TABLE_NAME_IMAGE;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					String[] row = { cursor.getString(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4)};
					lst.add(row);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (SQLException e) {
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			db.close();
		}

		return lst;
	}
	/**
	 * Returns the images attached to one node through nodeid_fk.
	 */
	public List<String[]> SelectImage(int NodeId) {
		db = getWritableDatabase();

		List<String[]> lst = new ArrayList<String[]>();
		try {
			String sql = "SELECT * FROM " + TABLE_NAME_IMAGE + " WHERE "+NODEID_FK+"=?";
			String[] selectionArgs = { String.valueOf(NodeId)};
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				do {
					String[] row = { cursor.getString(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4)};
					lst.add(row);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (SQLException e) {
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			db.close();
		}

		return lst;
	}

	// Each connection enforces the image rows' foreign key, so they go with their node (ON DELETE
	// CASCADE)
	@Override
	public void onConfigure(SQLiteDatabase db) {
		db.setForeignKeyConstraintsEnabled(true);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Node ids autoincrement, so ids of deleted nodes are never handed out again.
			db.execSQL("CREATE TABLE [" + TABLE_NAME
					+ "] ("
					+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[type] TEXT,"
					+ "[is_read] VARCHAR," + "[title] TEXT," + "[desc] TEXT,"
					+ "[author] TEXT," + "[link] TEXT," + "[date] DATE ,"
					+ "[content] TEXT" + ")");

			// The nodeid_fk constraint with ON DELETE CASCADE only takes effect because
			// onConfigure turns on foreign key enforcement for each connection.
			db.execSQL("CREATE TABLE [" + TABLE_NAME_IMAGE
							+ "] ("
							+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ " [link] TEXT,"
							+ " [isdownloaded] CHAR,"
							+ " [nodeid_fk] INTEGER CONSTRAINT [node_fk] REFERENCES [" + TABLE_NAME
							+ "]([id]) ON DELETE CASCADE ,"
							+ " [imgname] TEXT)");

		} catch (SQLException e) {
			// Errors during creation are shown as a toast rather than thrown back to
			// getWritableDatabase.
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only when DATABASE_VERSION exceeds the stored version; all stored nodes and images
		// are lost before onCreate rebuilds the empty tables.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_IMAGE);
		onCreate(db);
	}

}
