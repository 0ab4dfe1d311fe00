/*
 * Stand-in for the device's media parts: its media store (the files the gallery, music and video
 * pickers hand out, as content://media/external/<images|audio|video>/media/<n> with their _data
 * path and bytes), its microphone (a tone recorded, as a WAV file, at the path the app's
 * MediaRecorder records to), and the files another phone sends in a chat (uploaded to the backend
 * and sent in the app's file and wink bodies).
 */
package com.Zalsabex.host;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.Zalsabex.Messenger.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;

public class Media extends ContentProvider {

	/** The files of the media store; a file's id is its index. */
	private static final List<File> files = new ArrayList<File>();

	/** Puts a file in the device's media store; returns its content Uri (kind: images, audio or video). */
	public static synchronized Uri store(File file, String kind) {
		if (!(org.robolectric.shadows.ShadowContentResolver.getProvider(Uri.parse("content://media/external")) instanceof Media)) {
			Robolectric.buildContentProvider(Media.class).create("media");
		}
		files.add(file);
		return Uri.parse("content://media/external/" + kind + "/media/" + (files.size() - 1));
	}

	private static File file(Uri uri) throws FileNotFoundException {
		try {
			return files.get(Integer.parseInt(uri.getLastPathSegment()));
		} catch (RuntimeException e) {
			throw new FileNotFoundException(uri.toString());
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The file's row: its path (_data), name and size, in the columns asked for. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		File f;
		try {
			f = file(uri);
		} catch (FileNotFoundException e) {
			return null;
		}
		String[] columns = projection != null ? projection : new String[] { "_data", "_display_name", "_size" };
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			row[i] = columns[i].equals("_data") ? f.getPath() : columns[i].equals("_size") ? (Object) f.length()
					: columns[i].equals("_display_name") ? f.getName() : null;
		}
		MatrixCursor c = new MatrixCursor(columns);
		c.addRow(row);
		return c;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return uri.getPathSegments().get(1).equals("images") ? "image/png" : uri.getPathSegments().get(1) + "/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	/** A WAV file of a 440 Hz tone lasting ms (8 kHz, 16 bit, mono). */
	public static byte[] wav(long ms) throws IOException {
		int samples = (int) (8000 * ms / 1000);
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(8000, 16, 1, true, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(pcm),
				format, samples), javax.sound.sampled.AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
	}

	/**
	 * The microphone: while the activity's MediaRecorder records, a tone of ms reaches the file it
	 * records to. Returns that file, or null when nothing records.
	 */
	public static File speak(Activity activity, long ms) throws Exception {
		for (Class<?> c = activity.getClass(); c != Activity.class; c = c.getSuperclass()) {
			for (java.lang.reflect.Field field : c.getDeclaredFields()) {
				if (field.getType() == MediaRecorder.class) {
					field.setAccessible(true);
					MediaRecorder recorder = (MediaRecorder) field.get(activity);
					ShadowMediaRecorder shadow = recorder == null ? null : (ShadowMediaRecorder) Shadow.extract(recorder);
					if (shadow != null && shadow.getState() == ShadowMediaRecorder.STATE_RECORDING) {
						File file = new File(shadow.getOutputPath());
						file.getParentFile().mkdirs();
						java.nio.file.Files.write(file.toPath(), wav(ms));
						return file;
					}
				}
			}
		}
		return null;
	}

	/** A 60x60 animated GIF of the given frame colours, 200 ms a frame, looping. */
	public static byte[] gif(int... colors) throws IOException {
		javax.imageio.ImageWriter writer = javax.imageio.ImageIO.getImageWritersBySuffix("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.stream.ImageOutputStream ios = javax.imageio.ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		writer.prepareWriteSequence(null);
		for (int color : colors) {
			java.awt.image.BufferedImage frame = new java.awt.image.BufferedImage(60, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = frame.createGraphics();
			g.setColor(new java.awt.Color(color));
			g.fillRect(0, 0, 60, 60);
			g.setColor(java.awt.Color.WHITE);
			g.fillOval(20, 20, 20, 20);
			g.dispose();
			javax.imageio.ImageTypeSpecifier type = javax.imageio.ImageTypeSpecifier.createFromRenderedImage(frame);
			javax.imageio.metadata.IIOMetadata meta = writer.getDefaultImageMetadata(type, null);
			String format = meta.getNativeMetadataFormatName();
			javax.imageio.metadata.IIOMetadataNode root = (javax.imageio.metadata.IIOMetadataNode) meta.getAsTree(format);
			javax.imageio.metadata.IIOMetadataNode control = child(root, "GraphicControlExtension");
			control.setAttribute("disposalMethod", "none");
			control.setAttribute("userInputFlag", "FALSE");
			control.setAttribute("transparentColorFlag", "FALSE");
			control.setAttribute("delayTime", "20");
			control.setAttribute("transparentColorIndex", "0");
			javax.imageio.metadata.IIOMetadataNode app = new javax.imageio.metadata.IIOMetadataNode("ApplicationExtension");
			app.setAttribute("applicationID", "NETSCAPE");
			app.setAttribute("authenticationCode", "2.0");
			app.setUserObject(new byte[] { 1, 0, 0 });
			child(root, "ApplicationExtensions").appendChild(app);
			meta.setFromTree(format, root);
			writer.writeToSequence(new javax.imageio.IIOImage(frame, null, meta), null);
		}
		writer.endWriteSequence();
		ios.close();
		return out.toByteArray();
	}

	private static javax.imageio.metadata.IIOMetadataNode child(javax.imageio.metadata.IIOMetadataNode root, String name) {
		for (int i = 0; i < root.getLength(); i++) {
			if (root.item(i).getNodeName().equals(name)) {
				return (javax.imageio.metadata.IIOMetadataNode) root.item(i);
			}
		}
		javax.imageio.metadata.IIOMetadataNode node = new javax.imageio.metadata.IIOMetadataNode(name);
		root.appendChild(node);
		return node;
	}

	/** Uploads a file to the backend as the app's chat upload does; returns its address. */
	public static String upload(String userId, byte[] data, int type, String ext) throws Exception {
		String reply = com.Zalsabex.utilities.Methods.postData(null, Config.Http_Link + "/api/UploadFiles/uploadMediaFiles",
				userId, data, "2", type, "1", ext);
		return new org.json.JSONObject(reply).getString("URL");
	}

	/** The other phone sends the user a body as the app's Send_File_Chat does; returns its chat id. */
	public static String send(Peer peer, String userId, String body) {
		String id = String.valueOf(Math.abs((int) System.currentTimeMillis()));
		Message message = new Message(userId + "@localhost", Message.Type.chat);
		message.setPacketID(id);
		message.setBody(body);
		peer.xmpp.sendPacket(message);
		return id;
	}

	/**
	 * The other phone sends the user a wink: its animation (frames of the colours) and its sound
	 * are uploaded to the backend, then the wink body names them.
	 */
	public static String wink(Peer peer, String userId, String name, int... colors) throws Exception {
		String peerId = org.jivesoftware.smack.util.StringUtils.parseName(peer.xmpp.getUser());
		String gif = upload(peerId, gif(colors), 1, ".gif");
		String mp3 = upload(peerId, wav(1000), 2, ".mp3");
		return send(peer, userId, "52**" + name + "**" + gif + "**" + mp3 + "**" + peer.name + "^^$$");
	}
}
