/*
 * Stand-in for the app's web service, which can't be had here. This file is its in-memory data:
 * users, lyfelets (books), notes, note contents, canvases and vid stations with their files, bucket
 * list items, groups, shares, notifications, uploaded files and packages, plus the rules on who sees
 * and who may edit what. Every caller holds the lock of this object.
 */
package com.elvolor.lyfebucket.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Data {

	static final String BOOK = "book", NOTE = "note", NCONTENT = "notecontent", CANVAS = "canvas", CCONTENT = "canvascontent";

	static final class FileRef {
		final String name;
		final long size;
		final int length;

		FileRef(String name, long size, int length) {
			this.name = name;
			this.size = size;
			this.length = length;
		}
	}

	static final class User {
		long id;
		String email = "", password = "", username = "", first = "", last = "", day = "", month = "", year = "", sex = "",
				code = "", mobile = "", interest = "", packageId = "1", expiry = "";
		FileRef photo;
		boolean placeholder, deactivated;
		final Set<Long> friends = new LinkedHashSet<>();
	}

	static class Item {
		long id, owner;
		String create = "", update = "", fileUpdate = "", archivedAt = "";
		boolean archived;
		/** Users (not the owner) who removed this item from their account. */
		final Set<Long> hidden = new HashSet<>();
	}

	static final class Book extends Item {
		String name = "", desc = "", location = "";
		FileRef cover;
		long bucket;
	}

	static final class Note extends Item {
		long book;
		String name = "", desc = "", location = "";
	}

	/** A note content (parent = note) or a canvas / vid station file (parent = canvas). */
	static final class Content extends Item {
		long parent;
		String type = "", title = "", desc = "", permission = "";
		FileRef file, thumb;
	}

	static final class Canvas extends Item {
		String type = "3", title = "", permission = "rw";
	}

	static final class Bucket extends Item {
		String name = "", desc = "", location = "", completed = "";
		boolean done;
		FileRef cover;
		long book;
	}

	static final class Group {
		long id, admin;
		String name = "", desc = "", create = "", update = "";
		FileRef image;
		final Set<Long> members = new LinkedHashSet<>();
	}

	static final class Share {
		String kind;
		long item, to, from, group, log;
		boolean edit, accepted;
	}

	static final class Notice {
		long id, to, actor, item;
		String type = "", flag = "", message = "", date = "";
		boolean active, read, deleted;
	}

	final String fileBase;
	private long seq, fileSeq;
	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<Long, Book> books = new LinkedHashMap<>();
	final Map<Long, Note> notes = new LinkedHashMap<>();
	final Map<Long, Content> noteContents = new LinkedHashMap<>();
	final Map<Long, Canvas> canvases = new LinkedHashMap<>();
	final Map<Long, Content> canvasContents = new LinkedHashMap<>();
	final Map<Long, Bucket> buckets = new LinkedHashMap<>();
	final Map<Long, Group> groups = new LinkedHashMap<>();
	final Map<Long, Notice> notices = new LinkedHashMap<>();
	/** Key kind:item:recipient. */
	final Map<String, Share> shares = new LinkedHashMap<>();
	/** Key kind:item:group. */
	final Set<String> groupShares = new LinkedHashSet<>();
	final Map<String, byte[]> files = new HashMap<>();
	String appVersion = "0.0.0";
	/** PackageId, PackageName, StorageSize (GB), Price, Duration, DurationDetail. */
	final String[][] packages = {
			{ "1", "Free", "20", "0", "0", "lifetime" },
			{ "2", "Silver", "50", "1.99", "1", "month" },
			{ "3", "Gold", "100", "4.99", "1", "month" },
			{ "4", "Platinum", "500", "49.99", "1", "year" } };

	Data(String fileBase) {
		this.fileBase = fileBase;
	}

	long next() {
		return ++seq;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	static String str(long id) {
		return id > 0 ? String.valueOf(id) : "";
	}

	// ---------------------------------------------------------------- users, mail, packages

	User userByEmail(String email) {
		if (email == null || email.trim().isEmpty())
			return null;
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	/** A registered account that is not deactivated, or null. */
	User active(long id) {
		User u = users.get(id);
		return u == null || u.placeholder || u.deactivated ? null : u;
	}

	/** Finds the user with this e-mail or creates a placeholder account (invited, no password). */
	User findOrInvite(String email, User inviter) {
		User u = userByEmail(email);
		if (u == null) {
			u = new User();
			u.id = next();
			u.email = email.trim();
			u.placeholder = true;
			users.put(u.id, u);
			mail(u.email, "You are invited",
					displayName(inviter) + " (" + inviter.email + ") invited you. Register with this e-mail address to see what was shared with you.");
		}
		return u;
	}

	static String displayName(User u) {
		return u == null ? "" : !u.first.isEmpty() ? u.first : u.email;
	}

	static void mail(String to, String subject, String body) {
		System.out.println("---- mail to " + to + " ----\nSubject: " + subject + "\n\n" + body + "\n---- end of mail ----");
	}

	void befriend(long a, long b) {
		User x = users.get(a), y = users.get(b);
		if (x != null && y != null && a != b) {
			x.friends.add(b);
			y.friends.add(a);
		}
	}

	/** Explicit friends plus everyone sharing a group with u; no self, no deactivated accounts. */
	Set<Long> friendsOf(long u) {
		Set<Long> ids = new LinkedHashSet<>();
		User me = users.get(u);
		if (me == null)
			return ids;
		ids.addAll(me.friends);
		for (Group g : groups.values())
			if (g.admin == u || g.members.contains(u)) {
				ids.add(g.admin);
				ids.addAll(g.members);
			}
		ids.remove(u);
		ids.removeIf(id -> users.get(id) == null || users.get(id).deactivated);
		return ids;
	}

	String[] packageOf(User u) {
		for (String[] p : packages)
			if (p[0].equals(u.packageId))
				return p;
		return packages[0];
	}

	boolean setPackage(String email, String packageId, String expiry) {
		User u = userByEmail(email);
		if (u == null)
			return false;
		for (String[] p : packages)
			if (p[0].equals(packageId == null ? "" : packageId.trim())) {
				u.packageId = p[0];
				u.expiry = expiry == null ? "" : expiry.trim();
				return true;
			}
		return false;
	}

	boolean setPackageStorage(int packageId, String gigabytes) {
		if (packageId < 1 || packageId > packages.length)
			return false;
		Double.parseDouble(gigabytes);
		packages[packageId - 1][2] = gigabytes.trim();
		return true;
	}

	static boolean expired(User u) {
		if (u.expiry.isEmpty())
			return false;
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" }) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.US);
				sdf.setLenient(false);
				return sdf.parse(u.expiry).getTime() < System.currentTimeMillis();
			} catch (ParseException ignored) {
			}
		}
		return false;
	}

	/** {size as reported (origFileSize), bytes stored} of every file the user owns that is not purged. */
	long[] usage(long u) {
		long[] sum = new long[2];
		for (Book b : books.values())
			if (b.owner == u)
				add(sum, b.cover);
		for (Bucket b : buckets.values())
			if (b.owner == u)
				add(sum, b.cover);
		for (Map<Long, Content> m : List.of(noteContents, canvasContents))
			for (Content c : m.values())
				if (c.owner == u) {
					add(sum, c.file);
					add(sum, c.thumb);
				}
		return sum;
	}

	private static void add(long[] sum, FileRef f) {
		if (f != null) {
			sum[0] += f.size;
			sum[1] += f.length;
		}
	}

	// ---------------------------------------------------------------- files

	/**
	 * Stores a Base64 upload as /files/<n>_<base>.<ext>; null when the buffer is empty or not Base64.
	 * The reported size is origFileSize when it is a positive number, else the decoded length.
	 */
	FileRef store(String base64, String base, String ext, String origSize, String defaultExt) {
		if (base64 == null || base64.trim().isEmpty())
			return null;
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(base64.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (bytes.length == 0)
			return null;
		long size = bytes.length;
		try {
			long s = Long.parseLong(origSize == null ? "" : origSize.trim());
			if (s > 0)
				size = s;
		} catch (NumberFormatException ignored) {
		}
		return put(bytes, base, ext, defaultExt, size);
	}

	FileRef copy(FileRef f) {
		if (f == null || !files.containsKey(f.name))
			return null;
		String rest = f.name.substring(f.name.indexOf('_') + 1);
		int dot = rest.lastIndexOf('.');
		return put(files.get(f.name).clone(), rest.substring(0, dot), rest.substring(dot + 1), "", f.size);
	}

	private FileRef put(byte[] bytes, String base, String ext, String defaultExt, long size) {
		String b = clean(base);
		if (b.length() > 60)
			b = b.substring(0, 60);
		String e = clean(ext == null ? "" : ext.trim().replaceFirst("^\\.+", "")).toLowerCase(Locale.ROOT);
		if (e.isEmpty())
			e = defaultExt.isEmpty() ? "bin" : defaultExt;
		String name = (++fileSeq) + "_" + (b.isEmpty() ? "file" : b) + "." + e;
		files.put(name, bytes);
		return new FileRef(name, size, bytes.length);
	}

	private static String clean(String s) {
		return s == null ? "" : s.trim().replaceAll("[^A-Za-z0-9_.-]", "-");
	}

	void drop(FileRef f) {
		if (f != null)
			files.remove(f.name);
	}

	String url(FileRef f) {
		return f == null ? "" : fileBase + f.name;
	}

	// ---------------------------------------------------------------- items and their kinds

	Item find(String kind, long id) {
		switch (kind) {
			case BOOK: return books.get(id);
			case NOTE: return notes.get(id);
			case NCONTENT: return noteContents.get(id);
			case CANVAS: return canvases.get(id);
			default: return canvasContents.get(id);
		}
	}

	/** The item a share notification points at: contents point at their note / canvas. */
	Item notified(String kind, Item item) {
		if (NCONTENT.equals(kind))
			return notes.get(((Content) item).parent);
		if (CCONTENT.equals(kind))
			return canvases.get(((Content) item).parent);
		return item;
	}

	static String flagOf(Item i) {
		return i instanceof Book ? "L" : i instanceof Note ? "N" : i instanceof Canvas && "2".equals(((Canvas) i).type) ? "V" : "C";
	}

	static String nameOf(Item i) {
		String n = i instanceof Book ? ((Book) i).name : i instanceof Note ? ((Note) i).name
				: i instanceof Canvas ? ((Canvas) i).title : ((Content) i).title;
		return n.replace('\'', '\u2019');
	}

	/** Live: not archived, and (for notes, contents, files) its parents are live too. */
	boolean live(Item i) {
		if (i == null || i.archived)
			return false;
		if (i instanceof Note)
			return live(books.get(((Note) i).book));
		if (i instanceof Content)
			return noteContents.get(i.id) == i ? live(notes.get(((Content) i).parent)) : live(canvases.get(((Content) i).parent));
		return true;
	}

	// ---------------------------------------------------------------- shares and visibility

	private static String key(String kind, long item, long other) {
		return kind + ":" + item + ":" + other;
	}

	Share share(String kind, long item, long to) {
		return shares.get(key(kind, item, to));
	}

	private boolean accepted(String kind, long item, long u) {
		Share s = share(kind, item, u);
		return s != null && s.accepted;
	}

	private boolean acceptedEdit(String kind, long item, long u) {
		Share s = share(kind, item, u);
		return s != null && s.accepted && s.edit;
	}

	private static boolean hid(Item i, long u) {
		return i.owner != u && i.hidden.contains(u);
	}

	boolean fullBook(long u, Book b) {
		return b.owner == u || accepted(BOOK, b.id, u);
	}

	boolean seesBook(long u, Book b) {
		if (!live(b) || hid(b, u))
			return false;
		if (fullBook(u, b))
			return true;
		for (Note n : notes.values())
			if (n.book == b.id && sharedNote(u, n))
				return true;
		return false;
	}

	/** The note itself, or one of its contents, is shared with u (accepted) and not hidden. */
	private boolean sharedNote(long u, Note n) {
		if (n.archived || hid(n, u))
			return false;
		if (accepted(NOTE, n.id, u))
			return true;
		for (Content c : noteContents.values())
			if (c.parent == n.id && !hid(c, u) && accepted(NCONTENT, c.id, u))
				return true;
		return false;
	}

	boolean fullNote(long u, Note n) {
		return n.owner == u || fullBook(u, books.get(n.book)) || accepted(NOTE, n.id, u);
	}

	boolean seesNote(long u, Note n) {
		if (n == null || !live(n) || hid(n, u) || !seesBook(u, books.get(n.book)))
			return false;
		return fullBook(u, books.get(n.book)) || n.owner == u || sharedNote(u, n);
	}

	boolean seesNoteContent(long u, Content c) {
		Note n = notes.get(c.parent);
		if (!seesNote(u, n) || hid(c, u))
			return false;
		return fullNote(u, n) || c.owner == u || accepted(NCONTENT, c.id, u);
	}

	boolean fullCanvas(long u, Canvas k) {
		return k.owner == u || accepted(CANVAS, k.id, u);
	}

	boolean seesCanvas(long u, Canvas k) {
		if (!live(k) || hid(k, u))
			return false;
		if (fullCanvas(u, k))
			return true;
		for (Content f : canvasContents.values())
			if (f.parent == k.id && !hid(f, u) && accepted(CCONTENT, f.id, u))
				return true;
		return false;
	}

	boolean seesCanvasContent(long u, Content f) {
		Canvas k = canvases.get(f.parent);
		if (k == null || !seesCanvas(u, k) || hid(f, u))
			return false;
		return fullCanvas(u, k) || f.owner == u || accepted(CCONTENT, f.id, u);
	}

	boolean editBook(long u, Book b) {
		return b.owner == u || acceptedEdit(BOOK, b.id, u);
	}

	boolean editNote(long u, Note n) {
		return n.owner == u || editBook(u, books.get(n.book)) || acceptedEdit(NOTE, n.id, u);
	}

	boolean editCanvas(long u, Canvas k) {
		return k.owner == u || acceptedEdit(CANVAS, k.id, u);
	}

	Notice notify(long to, long actor, String type, Item about, String message) {
		Notice n = new Notice();
		n.id = next();
		n.to = to;
		n.actor = actor;
		n.type = type;
		n.flag = flagOf(about);
		n.item = about.id;
		n.message = message;
		n.date = now();
		notices.put(n.id, n);
		return n;
	}

	/**
	 * Shares an item with a user: a pending share (no edit) and a share-request notification.
	 * Sharing again is a no-op that succeeds. False for unknown items or users, or the owner.
	 */
	boolean addShare(String kind, long itemId, long to, long group) {
		Item item = find(kind, itemId);
		User u = users.get(to);
		if (!live(item) || u == null || u.deactivated || to == item.owner)
			return false;
		unhide(kind, item, to);
		befriend(item.owner, to);
		Share s = share(kind, itemId, to);
		if (s != null) {
			if (group == 0)
				s.group = 0;
			return true;
		}
		s = new Share();
		s.kind = kind;
		s.item = itemId;
		s.to = to;
		s.from = item.owner;
		s.group = group;
		Item about = notified(kind, item);
		s.log = notify(to, item.owner, "5", about,
				displayName(users.get(item.owner)) + " shared '" + nameOf(about) + "' with you").id;
		shares.put(key(kind, itemId, to), s);
		return true;
	}

	private void unhide(String kind, Item item, long to) {
		item.hidden.remove(to);
		if (item instanceof Note)
			unhide(BOOK, books.get(((Note) item).book), to);
		else if (NCONTENT.equals(kind))
			unhide(NOTE, notes.get(((Content) item).parent), to);
		else if (CCONTENT.equals(kind))
			unhide(CANVAS, canvases.get(((Content) item).parent), to);
	}

	/** Takes the item away from user u: drops u's share of it (and its pending request) and hides it. */
	void removeFor(String kind, long itemId, long u) {
		Share s = shares.remove(key(kind, itemId, u));
		if (s != null)
			forget(s);
		Item item = find(kind, itemId);
		if (item != null && item.owner != u && u > 0)
			item.hidden.add(u);
	}

	private void forget(Share s) {
		Notice n = notices.get(s.log);
		if (n != null && !s.accepted)
			n.deleted = true;
	}

	/** Drops every share of a purged item. */
	void dropShares(String kind, long itemId) {
		String prefix = kind + ":" + itemId + ":";
		for (Iterator<Map.Entry<String, Share>> it = shares.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Share> e = it.next();
			if (e.getKey().startsWith(prefix)) {
				forget(e.getValue());
				it.remove();
			}
		}
		groupShares.removeIf(k -> k.startsWith(prefix));
	}

	void addGroupShare(String kind, long itemId, long group) {
		groupShares.add(key(kind, itemId, group));
	}

	List<Long> groupsSharedWith(String kind, long itemId) {
		List<Long> ids = new ArrayList<>();
		String prefix = kind + ":" + itemId + ":";
		for (String k : groupShares)
			if (k.startsWith(prefix)) {
				long g = Long.parseLong(k.substring(prefix.length()));
				if (groups.containsKey(g))
					ids.add(g);
			}
		return ids;
	}

	// ---------------------------------------------------------------- purge (delete for good)

	void purgeBook(Book b) {
		for (Note n : new ArrayList<>(notes.values()))
			if (n.book == b.id)
				purgeNote(n);
		drop(b.cover);
		dropShares(BOOK, b.id);
		books.remove(b.id);
		for (Bucket k : buckets.values())
			if (k.book == b.id)
				k.book = 0;
	}

	void purgeNote(Note n) {
		for (Content c : new ArrayList<>(noteContents.values()))
			if (c.parent == n.id)
				purgeNoteContent(c);
		dropShares(NOTE, n.id);
		notes.remove(n.id);
	}

	void purgeNoteContent(Content c) {
		drop(c.file);
		drop(c.thumb);
		dropShares(NCONTENT, c.id);
		noteContents.remove(c.id);
	}

	void purgeCanvas(Canvas k) {
		for (Content f : new ArrayList<>(canvasContents.values()))
			if (f.parent == k.id)
				purgeCanvasContent(f);
		dropShares(CANVAS, k.id);
		canvases.remove(k.id);
	}

	void purgeCanvasContent(Content f) {
		drop(f.file);
		drop(f.thumb);
		dropShares(CCONTENT, f.id);
		canvasContents.remove(f.id);
	}
}
