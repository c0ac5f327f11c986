/*
 * Stand-in for the device's music library (MediaStore's provider): serves the tracks it is given
 * and their album art, and lets the host's media player play each track's content URI.
 */
package com.zendanor.denontravel.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Audio.Media;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MusicLibrary extends ContentProvider {
	private final List<ContentValues> tracks = new ArrayList<>();

	public void addTrack(long id, String title, String album, byte[] albumArt) throws IOException {
		ContentValues track = new ContentValues();
		track.put(Media._ID, id);
		track.put(Media.TITLE, title);
		track.put(Media.ALBUM, album);
		tracks.add(track);
		if (albumArt != null) {
			Files.write(artFile(id).toPath(), albumArt);
		}
		Uri uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getContext(), uri),
				new ShadowMediaPlayer.MediaInfo(180000, 0));
	}

	private File artFile(long id) {
		return new File(getContext().getCacheDir(), "albumart" + id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Ignores uri, selection and sortOrder and returns every added track, unlike the real
		// MediaStore provider, which applies the IS_MUSIC selection the service passes.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues track : tracks) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = track.get(projection[i]);
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	/** Opens audio/media/<id>/albumart. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File art = artFile(Long.parseLong(uri.getPathSegments().get(3)));
		return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// The real MediaStore provider returns a MIME type here; this stub always gives null.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
