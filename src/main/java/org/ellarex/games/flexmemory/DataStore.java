/*
 * Finds, writes and deletes tile sets, each kept as a folder holding a name file, an optional back
 * image and tile images. One lazily created instance picks the app's folder on external storage
 * when it is built. scan walks that folder and the user folder named in preferences, and turns
 * each valid subfolder into a TileSet. store writes a set back in the same layout, so a later scan
 * can read it again. The context given to setContext is read by scan and by drawableToBitmap for
 * drawables that are not bitmaps, so it must be set before they are called.
 */
package org.ellarex.games.flexmemory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.ellarex.games.flexmemory.tileset.TileSet;
import org.ellarex.games.flexmemory.tileset.UserTileSet;

public class DataStore {
	/**
	 * Result of scanDirectory: the set name read from the name file, the back image (null when
	 * there is none) and the tile image files.
	 */
	public class ScanResult {
		public File mBack = null;
		public String mName = "";
		public List<File> mTiles = null;

	}

	/**
	 * Accepts only readable directories, so scanStore looks at candidate set folders and skips
	 * plain files.
	 */
	public class DirFilter implements FileFilter {

		@Override
		public boolean accept(File f) {
			return f.isDirectory() && f.canRead();
		}

	}

	public static final String TAG = "DataStore";
	public static final String FN_NAME = "name.txt";
	public static final String FN_TILE = "tile";
	public static final String[] FN_FMT = { ".jpg", ".png" };
	public static final String FN_BACK = "back" + FN_FMT[1];
	/**
	 * Bit flags returned by checkExternalStorage: 3 means readable and writable, 1 read-only, 0
	 * unavailable.
	 */
	public static final int EXT_READ = 1;
	public static final int EXT_WRITE = 2;
	private static DataStore mInstance = null;
	/**
	 * Stays null when external storage is missing or the folder cannot be used; scan then skips
	 * it.
	 */
	protected File mStore = null;
	protected Context mContext = null;
	public static final String STORE_PATH = "Android/data/org.ellarex.games.flexmemory/files";

	public static synchronized DataStore instance() {
		if (mInstance == null) {
			mInstance = new DataStore();
		}
		return mInstance;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Resolves STORE_PATH under the external storage root and creates it only when it is missing
	 * and storage is writable. On any failure it logs and returns, leaving mStore null.
	 */
	private DataStore() {
		int extOk = checkExternalStorage();
		if (extOk == 0) {
			Log.w(TAG, "No external storage");
		} else {
			File root = Environment.getExternalStorageDirectory();
			File dir = new File(root, STORE_PATH);
			if (!dir.exists()) {
				if ((extOk & EXT_WRITE) == 0) {
					Log.e(TAG, "External storage not writable");
					return;
				}
				if (!dir.mkdirs()) {
					Log.e(TAG, "Failed to make " + dir.getPath());
					return;
				}
			} else if (!dir.isDirectory()) {
				Log.e(TAG, dir.getPath() + " isn't a directory");
				return;
			}

			mStore = dir;
		}
	}

	/**
	 * App folder sets are marked as not user and user folder sets as user. The user folder is
	 * scanned even when mStore is null. Returns null rather than an empty list when nothing is
	 * found, so callers must check for null.
	 */
	public List<TileSet> scan() {
		List<TileSet> tiles = new ArrayList<TileSet>();

		if (mStore == null) {
			Log.e(TAG, "No store set");
		} else {
			scanStore(mStore, tiles, false);
		}
		File userDir = new File(Preferences.getUserDir(mContext));
		scanStore(userDir, tiles, true);
		return tiles.size() > 0 ? tiles : null;
	}

	private void scanStore(File top, List<TileSet> tiles, boolean user) {
		if (top == null || !top.exists() || !top.isDirectory()) {
			return;
		}

		// listFiles returns null if the directory cannot be listed.
		File[] dirs = top.listFiles(new DirFilter());
		if (dirs == null) {
			return;
		}
		for (File f : dirs) {
			TileSet t = checkDirectory(f, user);
			if (t != null) {
				tiles.add(t);
			}
		}
	}

	/**
	 * The name file and back.png match case-insensitively, but the tile extensions .jpg and .png
	 * are case-sensitive. back.png is tested before the .png branch, so it is never counted as a
	 * tile.
	 */
	public ScanResult scanDirectory(File dir) {
		File name = null;
		File back = null;
		List<File> tiles = new ArrayList<File>();

		for (File f : dir.listFiles()) {
			if (f.isFile()) {
				if (f.getName().equalsIgnoreCase(FN_NAME)) {
					name = f;
				} else if (f.getName().equalsIgnoreCase(FN_BACK)) {
					back = f;
				} else if (f.getName().endsWith(FN_FMT[0])) {
					tiles.add(f);
				} else if (f.getName().endsWith(FN_FMT[1])) {
					tiles.add(f);
				}
			}
		}
		// A folder needs a name file and at least two tiles; for example, name.txt with only
		// tile000.png yields null.
		if (name == null || tiles.size() <= 1) {
			return null;
		} else {
			try (BufferedReader br = new BufferedReader(new FileReader(name))) {
				String line = br.readLine();
				// readLine returns null on an empty file.
				if (line == null || line.isEmpty()) {
					return null;
				}
				ScanResult res = new ScanResult();
				res.mBack = back;
				res.mName = line;
				res.mTiles = tiles;
				return res;
			} catch (FileNotFoundException e) {
				Log.e(TAG, "Name file " + name.getPath() + " not found");
			} catch (IOException e) {
				Log.w(TAG, "Failed to read line from name file " + name.getPath());
			}
			return null;
		}
	}

	private TileSet checkDirectory(File f, boolean user) {
		ScanResult res = scanDirectory(f);

		return (res == null ? null : TileSet.createFromFiles(res.mName, mContext, f, res.mBack,
				res.mTiles, user));
	}

	/**
	 * The loop runs again only when mkdir fails because the UUID path already exists. If mkdir
	 * fails for another reason, the loop stops and returns a File that was not created; store then
	 * retries mkdir.
	 */
	public File getUniqueDir() {
		File dir = null;
		UUID id = null;

		// Retry with a new name while the chosen one is already taken
		do {
			id = UUID.randomUUID();
			dir = new File(mStore, id.toString());
		} while (!dir.mkdir() && dir.exists());

		return dir;
	}

	/**
	 * Writes into dir, or into a new UUID folder when dir is null. Returns false at the first
	 * failure, and files written before it stay on disk.
	 */
	public boolean store(TileSet tiles, File dir) {
		if (dir == null) {
			dir = getUniqueDir();
		}

		if (dir == null) {
			return false;
		}

		if (!dir.exists()) {
			Log.w(TAG, "Directory " + dir.getPath() + " does not exists");
			if (!dir.mkdir()) {
				Log.e("store", "Failed to make directory " + dir.getPath());
				return false;
			}
		}

		// Clears old files first so that a set which shrank leaves no extra tiles. For example,
		// after rewriting 12 tiles as 10, tile010.png and tile011.png would otherwise still be
		// there and be scanned again.
		clearDirectory(dir);

		// An empty .nomedia marker; failing to create it is only logged, because scanDirectory
		// does not need it.
		File nomedia = new File(dir, ".nomedia");
		try {
			nomedia.createNewFile();
		} catch (IOException e1) {
			Log.w(TAG, "Failed to make " + nomedia.getPath());
		}

		// The name is written as one line, which matches scanDirectory reading only the first
		// line.
		File nameFile = new File(dir, FN_NAME);
		try {
			nameFile.createNewFile();
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(nameFile, false))) {
				bw.write(tiles.getName());
				bw.newLine();
			}
		} catch (IOException e1) {
			Log.e("store", "Failed to make " + nameFile.getPath());
			return false;
		}

		if (tiles.hasBack() && !saveDrawable(dir, FN_BACK, tiles.getBack())) {
			return false;
		}

		for (int i = 0; i < tiles.getNumTiles(); i++) {
			Drawable t = tiles.getTile(i);
			// Tiles are named from a three-digit, zero-padded index; for example, index 7 becomes
			// tile007.png.
			if (!saveDrawable(dir, FN_TILE + String.format("%03d", i) + FN_FMT[1], t)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Needs writable external storage. The existing folder is reused only for a UserTileSet whose
	 * isUserSupplied is false; every other set gets a new unique folder.
	 */
	public boolean store(TileSet tiles) {
		if ((checkExternalStorage() & EXT_WRITE) == 0) {
			Log.e(TAG, "Output directory not writeable");
			return false;
		}

		File dir = null;
		if (tiles instanceof UserTileSet) {
			UserTileSet ut = (UserTileSet) tiles;
			if (!ut.isUserSupplied()) {
				dir = ut.getDir();
			}
		}

		return store(tiles, dir);
	}

	/**
	 * Always encodes PNG, which is lossless, so the quality value 85 is ignored by the encoder.
	 */
	private boolean saveDrawable(File dir, String outname, Drawable d) {
		File c = new File(dir, outname);
		try (FileOutputStream c_out = new FileOutputStream(c, false)) {
			Bitmap bmp = drawableToBitmap(d);
			bmp.compress(Bitmap.CompressFormat.PNG, 85, c_out);
			c_out.flush();
			return true;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Failed to write drawable to " + outname + " in " + dir.getPath());
		} catch (IOException e) {
			Log.e(TAG, "Failed to write out tile to " + outname + " in " + dir.getPath());
			return false;
		}
		return false;
	}

	public Bitmap drawableToBitmap(Drawable d) {
		return drawableToBitmap(d, null);
	}

	/**
	 * Without a mask, a BitmapDrawable's own bitmap is returned as is. With a mask, it is first
	 * copied to a mutable ARGB_8888 bitmap so the source is not changed.
	 */
	public Bitmap drawableToBitmap(Drawable d, Bitmap mask) {
		Bitmap bmp = null;
		if (d instanceof BitmapDrawable) {
			bmp = ((BitmapDrawable) d).getBitmap();
			if (mask == null) {
				return bmp;
			}
			bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
		} else {
			// Other drawables are drawn into a square bitmap whose side is tile_base_size.
			int h = mContext.getResources().getInteger(R.integer.tile_base_size);
			int w = mContext.getResources().getInteger(R.integer.tile_base_size);
			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			d.setBounds(0, 0, w, h);
			d.draw(c);
		}

		if (mask != null) {
			if (!bmp.isMutable()) {
				Log.w(TAG, "Source bitmap not mutable");
				return bmp;
			}

			// Pixels are read from bmp at mask coordinates, so bmp must be at least as large as
			// the mask.
			int w = mask.getWidth();
			int h = mask.getHeight();
            int cMid = mask.getPixel(w / 2, h / 2);

			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					int mCol = mask.getPixel(i, j);
					int bCol = bmp.getPixel(i, j);
					int res;
					// Where the mask is fully transparent, the result is transparent. Where the
					// mask matches its centre colour, the tile pixel shows through. Anywhere else
					// the mask colour is kept, which works like a frame over the tile.
					if (((mCol & 0xFF000000)) == 0) {
						/* Transparent alpha */
						res = 0;
					} else if (mCol == cMid) {
						res = bCol;
					} else {
						res = mCol;
					}
					bmp.setPixel(i, j, res);
				}
			}
		}
		return bmp;
	}

	private int checkExternalStorage() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			return EXT_READ | EXT_WRITE;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			return EXT_READ;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			return 0;
		}
	}

	/**
	 * Only a UserTileSet has a folder to remove; any other set is left alone. Returns true in
	 * every case.
	 */
	public boolean deleteSet(TileSet set) {
		if (set instanceof UserTileSet) {
			UserTileSet userSet = (UserTileSet) set;

			File dir = userSet.getDir();
			clearDirectory(dir, true);
		}
		return true;
	}

	/**
	 * Deletes only the direct children. A subfolder that is not empty fails to delete, is logged
	 * and stays.
	 */
	public void clearDirectory(File root) {
		if (root != null && root.exists()) {
			File[] todel = root.listFiles();
			if (todel != null) {
				for (File f : todel) {
					if (!f.delete()) {
						Log.w(TAG, "Failed to delete " + f.getPath());
					}
				}
			}
		}
	}

	/**
	 * Empties dir and then deletes it; that last delete succeeds only if every child was removed.
	 */
	public void clearDirectory(File dir, boolean remove) {
		if (dir != null) {
			clearDirectory(dir);
			if (!dir.delete()) {
				Log.w(TAG, "Failed to delete " + dir.getPath());
			}
		}
	}

	public void setContext(Context c) {
		mContext = c;
	}

}
