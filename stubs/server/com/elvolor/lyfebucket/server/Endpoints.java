/*
 * Stand-in for the app's web service, which can't be had here. This file holds its methods: one
 * case per method name (in any case) of /androidwebservice/service_1_1.asmx/, reading the request
 * parameters, changing the data in Data and answering the JSON objects the app's callers parse.
 */
package com.elvolor.lyfebucket.server;

import static com.elvolor.lyfebucket.server.Data.BOOK;
import static com.elvolor.lyfebucket.server.Data.CANVAS;
import static com.elvolor.lyfebucket.server.Data.CCONTENT;
import static com.elvolor.lyfebucket.server.Data.NCONTENT;
import static com.elvolor.lyfebucket.server.Data.NOTE;
import static com.elvolor.lyfebucket.server.Data.now;
import static com.elvolor.lyfebucket.server.Data.str;
import static com.elvolor.lyfebucket.server.Json.obj;

import com.elvolor.lyfebucket.server.Data.Book;
import com.elvolor.lyfebucket.server.Data.Bucket;
import com.elvolor.lyfebucket.server.Data.Canvas;
import com.elvolor.lyfebucket.server.Data.Content;
import com.elvolor.lyfebucket.server.Data.FileRef;
import com.elvolor.lyfebucket.server.Data.Group;
import com.elvolor.lyfebucket.server.Data.Item;
import com.elvolor.lyfebucket.server.Data.Note;
import com.elvolor.lyfebucket.server.Data.Notice;
import com.elvolor.lyfebucket.server.Data.Share;
import com.elvolor.lyfebucket.server.Data.User;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Endpoints {

	private static final String SUCCESS = "Success", FAIL = "Fail";
	private final Data d;

	Endpoints(Data d) {
		this.d = d;
	}

	/** Request parameters: missing ones read as "", ids that are not positive numbers as -1. */
	private static final class P {
		final Map<String, String> m;

		P(Map<String, String> m) {
			this.m = m;
		}

		String s(String name) {
			String v = m.get(name);
			return v == null ? "" : v;
		}

		String t(String name) {
			return s(name).trim();
		}

		long id(String name) {
			return parseId(t(name));
		}

		boolean yes(String name) {
			return "true".equalsIgnoreCase(t(name));
		}

		List<Long> ids(String name) {
			List<Long> out = new ArrayList<>();
			for (String part : s(name).split(",")) {
				long id = parseId(part.trim());
				if (id > 0 && !out.contains(id))
					out.add(id);
			}
			return out;
		}
	}

	static long parseId(String s) {
		try {
			long v = Long.parseLong(s);
			return v > 0 ? v : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = obj("status", SUCCESS);
		m.putAll(obj(kv));
		return m;
	}

	private static Map<String, Object> fail(Object... kv) {
		Map<String, Object> m = obj("status", FAIL);
		m.putAll(obj(kv));
		return m;
	}

	private static Map<String, Object> result(boolean success) {
		return success ? ok() : fail();
	}

	private static String bool(boolean b) {
		return b ? "true" : "false";
	}

	/** The answer for a method, or null when there is no such method. */
	Object call(String method, Map<String, String> params) {
		P p = new P(params);
		synchronized (d) {
			switch (method.toLowerCase(Locale.ROOT)) {
				// account, profile, packages
				case "register": return register(p);
				case "login": return login(p);
				case "forgotpassword": return forgotPassword(p);
				case "changepassword": return changePassword(p);
				case "updateuserdetail": return updateUser(p);
				case "updateuserprofileimage": return updatePhoto(p);
				case "getuserdetails": return userDetails(p);
				case "deactivateuseraccountbyuseraccountid": return deactivate(p);
				case "checkdatalimit": return checkDataLimit(p);
				case "getallpackages": return packages();
				case "getandroidappversion": return ok("appVersion", d.appVersion);
				// lyfelets
				case "getallbookinformationbyuserid": return books(p);
				case "addbookinformation": return addBook(p);
				case "updatebookinformation": return updateBook(p);
				case "deletebookinformation": return archive(d.books.get(p.id("MyBookId")));
				case "removesharedbook": return removeShared(BOOK, p.id("MyBookId"), p);
				// bucket list
				case "getallbucketlistbyuseraccountid": return buckets(p);
				case "addbucketlist": return addBucket(p);
				case "updatebucketlist": return updateBucket(p, false);
				case "updatebucketlistwithlyfeletstatus": return updateBucket(p, true);
				case "deletebucketlist": return deleteBucket(p);
				case "donebucketlist": return doneBucket(p, true);
				case "undonebucketlist": return doneBucket(p, false);
				case "getmybookidbybucketlistid": return bookOfBucket(p);
				// notes
				case "getallnoteinformation": return notes(p);
				case "addnoteinformation": return addNote(p);
				case "updatenoteinformation": return updateNote(p);
				case "deletenoteinformation": return archive(d.notes.get(p.id("NoteId")));
				case "removesharednote": return removeShared(NOTE, p.id("NoteId"), p);
				case "getnotepermission": return notePermission(p);
				// note contents
				case "getallnotecontentsbynoteid": return noteContents(p);
				case "addnotecontent": return addContent(p, true);
				case "updatenotecontent": return updateContent(p, true);
				case "deletenotecontent": return deleteContent(d.noteContents.get(p.id("NoteContentId")), true);
				case "removesharednotecontent": return removeShared(NCONTENT, p.id("NoteContentId"), p);
				case "getnotecontentbyid": return contentUrl(d.noteContents.get(p.id("NoteContentId")), "ContentUrl");
				// canvases and vid stations
				case "getallcanvasinformation": return canvases(p);
				case "addcanvasinformation": return addCanvas(p);
				case "updatecanvasinformation": return updateCanvas(p);
				case "deletecanvasinformation": return archive(d.canvases.get(p.id("CanvasId")));
				case "removesharedcanvas": return removeShared(CANVAS, p.id("CanvasId"), p);
				case "getcanvaspermission": return canvasPermission(p);
				case "moveallcanvascontent": return moveCanvasContents(p);
				// their files
				case "getallcanvascontentbycanvasid": return canvasContents(p);
				case "addcanvascontent": return addContent(p, false);
				case "updatecanvascontent": return updateContent(p, false);
				case "deletecanvascontent": return deleteContent(d.canvasContents.get(p.id("CanvasContentId")), false);
				case "removesharedcanvascontent": return removeShared(CCONTENT, p.id("CanvasContentId"), p);
				case "getcanvascontentbycanvascontentid": return contentUrl(d.canvasContents.get(p.id("CanvasContentId")), "CanvasImages");
				case "getcanvascontentpermission": return canvasContentPermission(p);
				// notifications
				case "getallnotification": return notifications(p);
				case "acceptnotification": return answer(p, true);
				case "declinenotification": return answer(p, false);
				case "isread": return markRead(p);
				// friends and sharing
				case "searchusers": return friends(p);
				case "getfriendlistbysharedlyfelet": return sharedWith(BOOK, p.id("MyBookId"));
				case "getfriendlistbysharednote": return sharedWith(NOTE, p.id("NoteId"));
				case "getfriendlistbysharednotecontentid": return sharedWith(NCONTENT, p.id("NoteContentId"));
				case "getfriendlistbysharedcanvas": return sharedWith(CANVAS, p.id("CanvasId"));
				case "getfriendlistbysharedcanvascontentid": return sharedWith(CCONTENT, p.id("CanvasContentId"));
				case "sharebook": return shareToFriends(BOOK, p.id(p.m.containsKey("BookId") ? "BookId" : "MyBookId"), p);
				case "sharenote": return shareToFriends(NOTE, p.id("NoteId"), p);
				case "sharenotecontent": return shareToFriends(NCONTENT, p.id("NoteContentId"), p);
				case "sharecanvas": return shareToFriends(CANVAS, p.id("CanvasId"), p);
				case "sharecanvascontent": return shareToFriends(CCONTENT, p.id("CanvasContentId"), p);
				case "setlyfeletpermission": return setPermission(BOOK, p.id("MyBookId"), p);
				case "setnotepermission": return setPermission(NOTE, p.id("NoteId"), p);
				case "setnotecontentpermission": return setPermission(NCONTENT, p.id("NoteContentId"), p);
				case "setcanvaspermission": return setPermission(CANVAS, p.id("CanvasId"), p);
				case "setcanvascontentpermission": return setPermission(CCONTENT, p.id("CanvasContentId"), p);
				case "sharebookwithgroup": return shareToGroups(BOOK, p.id(p.m.containsKey("BookId") ? "BookId" : "MyBookId"), p);
				case "sharenotewithgroup": return shareToGroups(NOTE, p.id("NoteId"), p);
				case "sharenotecontentwithgroup": return shareToGroups(NCONTENT, p.id("NoteContentId"), p);
				case "sharecanvaswithgroup": return shareToGroups(CANVAS, p.id("CanvasId"), p);
				case "sharecanvascontentwithgroup": return shareToGroups(CCONTENT, p.id("CanvasContentId"), p);
				case "invitefriendusingemail": return inviteOne(p);
				case "invitemembersbyemail": return inviteMany(p);
				// groups
				case "getgrouplistbyuserid": return groupList(p);
				case "getgroupinfobygroupid": return groupInfo(p);
				case "creategroup": return saveGroup(p, true);
				case "updategroup": return saveGroup(p, false);
				case "savegroupcoverimage": return groupImage(p);
				case "deletegroup": return deleteGroup(p);
				case "removegroup": return leaveGroup(p);
				// archives
				case "getallarchives": return archives(p);
				case "deletearchives": return purge(p);
				case "restorearchives": return restore(p);
				default: return null;
			}
		}
	}

	// ================================================================ account, profile, packages

	private Map<String, Object> register(P p) {
		String email = p.t("email"), password = p.s("password");
		if (!email.contains("@") || password.isEmpty())
			return obj("msg", FAIL, "UserAccountId", "");
		User u = d.userByEmail(email);
		if (u != null && !u.placeholder)
			return obj("msg", "Email already exists", "UserAccountId", "");
		if (u == null) {
			u = new User();
			u.id = d.next();
			d.users.put(u.id, u);
		}
		u.placeholder = false;
		u.email = email;
		u.password = password;
		u.username = p.t("username");
		fillProfile(u, p);
		Data.mail(email, "Your account", "Welcome " + Data.displayName(u)
				+ ". Your account is registered and verified; you can log in with this e-mail address.");
		return obj("msg", "User registered successfully", "UserAccountId", str(u.id));
	}

	private static void fillProfile(User u, P p) {
		u.first = p.t("FirstName");
		u.last = p.t("LastName");
		u.day = p.t("Date");
		u.month = p.t("Month");
		u.year = p.t("Year");
		u.sex = p.t("Sex");
		u.code = p.t("CountryCode");
		u.mobile = p.t("MobileNumber");
		if (p.m.containsKey("IntrestedArea"))
			u.interest = p.t("IntrestedArea");
	}

	private static String twoDigits(String s) {
		return s.length() == 1 ? "0" + s : s;
	}

	private static String birthDate(User u) {
		return u.day.isEmpty() || u.month.isEmpty() || u.year.isEmpty() ? ""
				: twoDigits(u.day) + "/" + twoDigits(u.month) + "/" + u.year;
	}

	private static String mobile(User u) {
		return u.mobile.isEmpty() ? "" : u.code.isEmpty() ? u.mobile : u.code + " " + u.mobile;
	}

	private Map<String, Object> profile(User u) {
		return obj("UserAccountId", str(u.id), "UserName", u.username.isEmpty() ? u.email : u.username,
				"Email", u.email, "FirstName", u.first, "LastName", u.last, "DateOfBirth", birthDate(u), "Sex", u.sex,
				"MobileNumber", mobile(u), "IntrestedArea", u.interest, "ProfileImage", d.url(u.photo));
	}

	private Map<String, Object> login(P p) {
		User u = d.userByEmail(p.t("Username"));
		if (u == null || u.placeholder || u.deactivated || !u.password.equals(p.s("Password")))
			return fail("msg", "Invalid email or password");
		Map<String, Object> m = ok("msg", "Login successful");
		m.putAll(profile(u));
		return m;
	}

	private Map<String, Object> forgotPassword(P p) {
		User u = d.userByEmail(p.t("Username").isEmpty() ? p.t("email") : p.t("Username"));
		if (u == null || u.placeholder || u.deactivated)
			return fail("msg", "Email address does not exist");
		String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		SecureRandom r = new SecureRandom();
		StringBuilder pw = new StringBuilder();
		for (int i = 0; i < 8; i++)
			pw.append(chars.charAt(r.nextInt(chars.length())));
		pw.append('#');
		u.password = pw.toString();
		Data.mail(u.email, "Your password was reset", "Your password is now: " + u.password
				+ "\nLog in with it and change it on your profile.");
		return ok();
	}

	private Map<String, Object> changePassword(P p) {
		User u = d.active(p.id("UserAccountId"));
		if (u == null)
			return obj("msg", FAIL);
		if (!u.password.equals(p.s("oldpassword")))
			return obj("msg", "Current password doesnt match.");
		if (p.s("newpassword").isEmpty())
			return obj("msg", "New password is empty.");
		u.password = p.s("newpassword");
		return obj("msg", "Your Password Changed Successfully.");
	}

	private Map<String, Object> updateUser(P p) {
		User u = d.active(p.id("UserAccountId"));
		if (u == null)
			return fail();
		fillProfile(u, p);
		return ok();
	}

	private Map<String, Object> updatePhoto(P p) {
		User u = d.active(p.id("UserAccountId"));
		if (u == null)
			return fail("msg", "Unknown user");
		String buffer = p.s("strBufferProfileImage");
		FileRef photo = d.store(buffer, "profile" + u.id, p.t("ImageExtension"), p.t("origFileSize"), "jpg");
		if (photo == null && !buffer.trim().isEmpty())
			return fail("msg", "The image could not be read");
		d.drop(u.photo);
		u.photo = photo;
		return ok();
	}

	private Map<String, Object> userDetails(P p) {
		User u = d.users.get(p.id("UserAccountId"));
		if (u == null || u.placeholder)
			return fail();
		Map<String, Object> m = ok();
		m.putAll(profile(u));
		return m;
	}

	private Map<String, Object> deactivate(P p) {
		User u = d.active(p.id("userAccountId"));
		if (u == null)
			return fail();
		u.deactivated = true;
		return ok();
	}

	private Map<String, Object> checkDataLimit(P p) {
		User u = d.users.get(p.id("UserAccountId"));
		if (u == null || u.placeholder)
			return fail();
		long[] usage = d.usage(u.id);
		String[] pack = d.packageOf(u);
		double limit = Double.parseDouble(pack[2]) * 1024 * 1024 * 1024;
		return ok("totalUsage", usage[0], "totalCompressedUsage", usage[1], "packageLimitInBytes", Math.floor(limit),
				"currentPackageId", Integer.parseInt(pack[0]), "isAccountExpired", Data.expired(u));
	}

	private Map<String, Object> packages() {
		List<Object> list = new ArrayList<>();
		for (String[] k : d.packages)
			list.add(obj("PackageId", Integer.parseInt(k[0]), "PackageName", k[1], "StorageSize", k[2], "Price", k[3],
					"Duration", k[4], "DurationDetail", k[5]));
		return ok("Packages", list);
	}

	// ================================================================ lyfelets

	private static String orKeep(String sent, String old) {
		return sent.isEmpty() ? old : sent;
	}

	private Map<String, Object> bookJson(long u, Book b) {
		User owner = d.users.get(b.owner);
		return obj("MyBookId", str(b.id), "MyBookName", b.name, "MyBookDesc", b.desc, "MyBookCoverImage", d.url(b.cover),
				"Location", b.location, "CreateDate", b.create, "UpdateDate", b.update, "FileUpdateDate", b.fileUpdate,
				"IsSharedBook", bool(b.owner != u), "UserAccountId", str(b.owner),
				"FirstName", owner == null ? "" : owner.first, "EditPermission", bool(d.editBook(u, b)),
				"BucketListId", str(b.bucket));
	}

	private Map<String, Object> books(P p) {
		long u = p.id("UserId") > 0 ? p.id("UserId") : p.id("UserAccountId");
		List<Object> list = new ArrayList<>();
		if (d.users.containsKey(u))
			for (Book b : d.books.values())
				if (d.seesBook(u, b))
					list.add(bookJson(u, b));
		return obj("Users", list);
	}

	private Map<String, Object> addBook(P p) {
		User u = d.active(p.id("UserAccountId"));
		if (u == null)
			return fail("msg", "Unknown user");
		Book b = new Book();
		b.id = d.next();
		b.owner = u.id;
		b.name = p.t("MyBookName");
		b.desc = p.t("MyBookDesc");
		b.location = p.t("Location");
		b.create = p.t("CreateDate");
		b.update = orKeep(p.t("UpdateDate"), b.create);
		b.fileUpdate = orKeep(p.t("FileUpdateDate"), b.update);
		b.cover = d.store(p.s("MyBookCoverImage"), p.t("MyBookCoverImageName"), p.t("MyBookCoverImageExtention"),
				p.t("origFileSize"), "jpg");
		d.books.put(b.id, b);
		return ok("MyBookId", str(b.id));
	}

	private Map<String, Object> updateBook(P p) {
		Book b = d.books.get(p.id("MyBookId"));
		long u = p.id("UserAccountId");
		if (!d.live(b) || (d.users.containsKey(u) && !d.editBook(u, b)))
			return fail();
		b.name = p.t("MyBookName");
		b.desc = p.t("MyBookDesc");
		b.location = orKeep(p.t("Location"), b.location);
		b.create = orKeep(p.t("CreateDate"), b.create);
		b.update = orKeep(p.t("UpdateDate"), b.update);
		b.fileUpdate = orKeep(p.t("FileUpdateDate"), b.fileUpdate);
		FileRef cover = d.store(p.s("MyBookCoverImage"), p.t("MyBookCoverImageName"), p.t("MyBookCoverImageExtention"),
				p.t("origFileSize"), "jpg");
		if (cover != null || p.yes("IsDeleteImage")) {
			d.drop(b.cover);
			b.cover = cover;
		}
		return ok();
	}

	/** Delete of a lyfelet, note, canvas or vid station: it goes to the archives. Idempotent. */
	private Map<String, Object> archive(Item i) {
		if (i != null && !i.archived) {
			i.archived = true;
			i.archivedAt = now();
		}
		return ok();
	}

	/** Takes an item away from one user (a recipient removing it, or the owner revoking a friend). */
	private Map<String, Object> removeShared(String kind, long item, P p) {
		d.removeFor(kind, item, p.id("UserAccountId"));
		return ok();
	}

	// ================================================================ bucket list

	private Map<String, Object> bucketJson(Bucket b) {
		Book book = d.books.get(b.book);
		return obj("BucketListId", str(b.id), "BucketListName", b.name, "BucketListDesc", b.desc,
				"BucketListCoverImage", d.url(b.cover), "Location", b.location, "IsDone", bool(b.done),
				"CreateDate", b.create, "UpdateDate", b.update, "FileUpdateDate", b.fileUpdate,
				"CompletedDate", b.done ? b.completed : "", "MyBookId", d.live(book) ? str(book.id) : "");
	}

	private Map<String, Object> buckets(P p) {
		long u = p.id("UserId") > 0 ? p.id("UserId") : p.id("UserAccountId");
		List<Object> list = new ArrayList<>();
		for (Bucket b : d.buckets.values())
			if (b.owner == u)
				list.add(bucketJson(b));
		return obj("Users", list);
	}

	private void fillBucket(Bucket b, P p) {
		b.name = p.t("BucketListName");
		b.desc = p.t("BucketListDesc");
		b.location = orKeep(p.t("Location"), b.location);
		b.create = orKeep(p.t("CreateDate"), b.create);
		b.update = orKeep(p.t("UpdateDate"), orKeep(b.update, b.create));
		b.fileUpdate = orKeep(p.t("FileUpdateDate"), orKeep(b.fileUpdate, b.update));
		FileRef cover = d.store(p.s("BucketListCoverImage"), p.t("BucketListCoverImageName"),
				p.t("BucketListCoverImageExtention"), p.t("origFileSize"), "jpg");
		if (cover != null || p.yes("IsDeleteImage")) {
			d.drop(b.cover);
			b.cover = cover;
		}
	}

	/** The lyfelet made for a bucket list item: same owner, name, description, cover and dates. */
	private void linkBook(Bucket k) {
		if (d.live(d.books.get(k.book)))
			return;
		Book b = new Book();
		b.id = d.next();
		b.owner = k.owner;
		b.name = k.name;
		b.desc = k.desc;
		b.location = k.location;
		b.create = k.create;
		b.update = k.update;
		b.fileUpdate = k.fileUpdate;
		b.cover = d.copy(k.cover);
		b.bucket = k.id;
		d.books.put(b.id, b);
		k.book = b.id;
	}

	private Map<String, Object> addBucket(P p) {
		User u = d.active(p.id("UserAccountId"));
		if (u == null)
			return fail("msg", "Unknown user");
		Bucket b = new Bucket();
		b.id = d.next();
		b.owner = u.id;
		fillBucket(b, p);
		d.buckets.put(b.id, b);
		if (p.yes("createLyfelet"))
			linkBook(b);
		return ok("BucketListId", str(b.id), "MyBookId", str(b.book));
	}

	private Map<String, Object> updateBucket(P p, boolean withLyfelet) {
		Bucket b = d.buckets.get(p.id("BucketListId"));
		if (b == null)
			return fail();
		fillBucket(b, p);
		if (withLyfelet && (p.yes("createLyfelet") || !p.m.containsKey("createLyfelet")))
			linkBook(b);
		return ok();
	}

	private Map<String, Object> deleteBucket(P p) {
		Bucket b = d.buckets.remove(p.id("BucketListId"));
		if (b != null) {
			d.drop(b.cover);
			Book book = d.books.get(b.book);
			if (book != null)
				book.bucket = 0;
		}
		return ok();
	}

	private Map<String, Object> doneBucket(P p, boolean done) {
		Bucket b = d.buckets.get(p.id("BucketListId"));
		if (b == null)
			return fail();
		b.done = done;
		b.completed = done ? orKeep(p.t("CompletedDate"), now()) : "";
		return ok();
	}

	private Map<String, Object> bookOfBucket(P p) {
		Bucket b = d.buckets.get(p.id("BucketListId"));
		if (b == null)
			return fail("MyBookId", "");
		return ok("MyBookId", d.live(d.books.get(b.book)) ? str(b.book) : "");
	}

	// ================================================================ notes

	private Map<String, Object> noteJson(long u, Note n) {
		Book b = d.books.get(n.book);
		return obj("NoteId", str(n.id), "UserAccountId", str(n.owner), "NoteName", n.name, "Notedesc", n.desc,
				"Location", n.location, "MyBookId", str(n.book), "NoteCoverImage", "", "CreateDate", n.create,
				"UpdateDate", n.update, "FileUpdateDate", n.fileUpdate, "EditPermission", bool(d.editNote(u, n)),
				"IsSharedLyfelet", bool(b.owner != u && d.fullBook(u, b)));
	}

	private Map<String, Object> notes(P p) {
		long u = p.id("UserAccountId");
		Book b = d.books.get(p.id("MyBookId"));
		List<Object> list = new ArrayList<>();
		if (b == null || !d.seesBook(u, b))
			return fail("AllNotes", list);
		for (Note n : d.notes.values())
			if (n.book == b.id && d.seesNote(u, n))
				list.add(noteJson(u, n));
		return ok("AllNotes", list);
	}

	private Map<String, Object> addNote(P p) {
		User u = d.active(p.id("UserAccountId"));
		Book b = d.books.get(p.id("MyBookId"));
		if (u == null || !d.live(b) || !d.editBook(u.id, b))
			return fail();
		Note n = new Note();
		n.id = d.next();
		n.owner = u.id;
		n.book = b.id;
		fillNote(n, p);
		d.notes.put(n.id, n);
		return ok("NoteId", str(n.id));
	}

	private static void fillNote(Note n, P p) {
		n.name = p.t("NoteName");
		n.desc = p.t("NoteDesc");
		n.location = orKeep(p.t("Location"), n.location);
		n.create = orKeep(p.t("CreateDate"), n.create);
		n.update = orKeep(p.t("UpdateDate"), orKeep(n.update, n.create));
		n.fileUpdate = orKeep(p.t("FileUpdateDate"), orKeep(n.fileUpdate, n.update));
	}

	private Map<String, Object> updateNote(P p) {
		Note n = d.notes.get(p.id("NoteId"));
		if (!d.live(n))
			return fail();
		fillNote(n, p);
		return ok();
	}

	private Map<String, Object> notePermission(P p) {
		long u = p.id("UserAccountId");
		Note n = d.notes.get(p.id("NoteId"));
		Book b = d.books.get(p.id("MyBookId"));
		if (d.live(n))
			return ok("permission", bool(d.editNote(u, n)));
		if (d.live(b))
			return ok("permission", bool(d.editBook(u, b)));
		return fail("permission", "false");
	}

	// ================================================================ note contents, canvas files

	private Map<String, Object> noteContentJson(long u, Content c) {
		Note n = d.notes.get(c.parent);
		return obj("NoteContentId", str(c.id), "UserAccountId", str(c.owner), "NoteId", str(c.parent),
				"ContentTypeId", c.type, "CanvasUrl", d.url(c.file), "Thumbnail", d.url(c.thumb), "NoteName", c.title,
				"NoteContentDescription", c.desc, "CreateDate", c.create, "UpdateDate", c.update,
				"FileUpdateDate", c.fileUpdate, "IsNoteShared", bool(d.books.get(n.book).owner != u),
				"IsOwnerItem", bool(c.owner == u));
	}

	private Map<String, Object> canvasContentJson(long u, Content f) {
		Canvas k = d.canvases.get(f.parent);
		return obj("CanvasContentId", str(f.id), "UserAccountId", str(f.owner), "CanvasId", str(f.parent),
				"ContentTypeId", f.type, "CanvasUrl", d.url(f.file), "Thumbnail", d.url(f.thumb), "Caption", f.title,
				"CreateDate", f.create, "UpdateDate", f.update, "FileUpdateDate", f.fileUpdate,
				"IsCanvasShared", bool(k.owner != u && d.fullCanvas(u, k)));
	}

	private Map<String, Object> noteContents(P p) {
		long u = p.id("UserId") > 0 ? p.id("UserId") : p.id("UserAccountId");
		Note n = d.notes.get(p.id("NoteId"));
		List<Object> list = new ArrayList<>();
		if (!d.seesNote(u, n))
			return fail("Users", list);
		for (Content c : d.noteContents.values())
			if (c.parent == n.id && d.seesNoteContent(u, c))
				list.add(noteContentJson(u, c));
		return ok("Users", list);
	}

	private Map<String, Object> canvasContents(P p) {
		long u = p.id("UserId") > 0 ? p.id("UserId") : p.id("UserAccountId");
		Canvas k = d.canvases.get(p.id("CanvasId"));
		List<Object> list = new ArrayList<>();
		if (k == null || !d.seesCanvas(u, k))
			return fail("Users", list);
		for (Content f : d.canvasContents.values())
			if (f.parent == k.id && d.seesCanvasContent(u, f))
				list.add(canvasContentJson(u, f));
		return ok("Users", list);
	}

	/** The request field names of the two kinds: {file, name, extension, title}. */
	private static String[] fields(boolean note) {
		return note ? new String[] { "ContentUrl", "FileName", "FileExtention", "Title" }
				: new String[] { "CanvasUrl", "CanvasImageName", "CanvasImagesExtention", "CanvasCaption" };
	}

	private static String defaultExtension(String type) {
		switch (type) {
			case "1": return "mp3";
			case "2": return "mp4";
			case "5": return "bin";
			default: return "jpg";
		}
	}

	private Map<String, Object> addContent(P p, boolean note) {
		User u = d.active(p.id("UserAccountId"));
		Item parent = note ? d.notes.get(p.id("NoteId")) : d.canvases.get(p.id("CanvasId"));
		if (u == null || !d.live(parent)
				|| !(note ? d.editNote(u.id, (Note) parent) : d.editCanvas(u.id, (Canvas) parent)))
			return fail();
		String[] f = fields(note);
		Content c = new Content();
		c.id = d.next();
		c.owner = u.id;
		c.parent = parent.id;
		c.type = orKeep(p.t("ContentTypeId"), note ? "6" : ((Canvas) parent).type);
		c.permission = p.t("Permission");
		c.title = p.t(f[3]);
		c.desc = p.t("Description");
		c.create = p.t("CreateDate");
		c.update = orKeep(p.t("UpdateDate"), c.create);
		c.fileUpdate = orKeep(p.t("FileUpdateDate"), c.update);
		c.file = d.store(p.s(f[0]), p.t(f[1]), p.t(f[2]), p.t("origFileSize"), defaultExtension(c.type));
		if (c.file != null)
			c.thumb = d.store(p.s("Thumbnail"), p.t("ThumbnailFileName"), p.t("ThumbnailFileExtention"), "", "jpg");
		(note ? d.noteContents : d.canvasContents).put(c.id, c);
		return ok(note ? "NoteContentId" : "CanvasContentId", str(c.id));
	}

	private Map<String, Object> updateContent(P p, boolean note) {
		Content c = note ? d.noteContents.get(p.id("NoteContentId")) : d.canvasContents.get(p.id("CanvasContentId"));
		if (!d.live(c))
			return fail();
		String[] f = fields(note);
		c.type = orKeep(p.t("ContentTypeId"), c.type);
		if (p.m.containsKey("Permission"))
			c.permission = p.t("Permission");
		c.title = p.t(f[3]);
		if (note)
			c.desc = p.t("Description");
		c.create = orKeep(p.t("CreateDate"), c.create);
		c.update = orKeep(p.t("UpdateDate"), c.update);
		c.fileUpdate = orKeep(p.t("FileUpdateDate"), c.fileUpdate);
		FileRef file = d.store(p.s(f[0]), p.t(f[1]), p.t(f[2]), p.t("origFileSize"), defaultExtension(c.type));
		if (file != null || p.yes("IsDeleteImage")) {
			d.drop(c.file);
			d.drop(c.thumb);
			c.file = file;
			c.thumb = file == null ? null
					: d.store(p.s("Thumbnail"), p.t("ThumbnailFileName"), p.t("ThumbnailFileExtention"), "", "jpg");
		}
		return ok();
	}

	/** Note contents and canvas files are deleted, not archived. Idempotent. */
	private Map<String, Object> deleteContent(Content c, boolean note) {
		if (c != null) {
			if (note)
				d.purgeNoteContent(c);
			else
				d.purgeCanvasContent(c);
		}
		return ok();
	}

	private Map<String, Object> contentUrl(Content c, String key) {
		return c == null ? fail(key, "") : ok(key, d.url(c.file));
	}

	// ================================================================ canvases and vid stations

	private Map<String, Object> canvasJson(long u, Canvas k) {
		int count = 0;
		Content newest = null;
		for (Content f : d.canvasContents.values())
			if (f.parent == k.id && d.seesCanvasContent(u, f)) {
				count++;
				if (f.file != null)
					newest = f;
			}
		String cover = newest == null ? "" : d.url("2".equals(k.type) ? newest.thumb : newest.file);
		return obj("id", str(k.id), "flag", "C", "name", k.title, "ContentTypeId", k.type, "UserAccountId", str(k.owner),
				"CoverImage", cover, "Thumbnail", cover, "EditPermission", bool(d.editCanvas(u, k)),
				"CreateDate", k.create, "updateddate", k.update, "count", count, "isShared", k.owner != u);
	}

	private Map<String, Object> canvases(P p) {
		long u = p.id("UserAccountId");
		String type = "2".equals(p.t("ContentTypeId")) ? "2" : "3";
		List<Object> list = new ArrayList<>();
		for (Canvas k : d.canvases.values())
			if (type.equals(k.type) && d.seesCanvas(u, k))
				list.add(canvasJson(u, k));
		return obj("2".equals(type) ? "Vidstationdata" : "Canvadata", list, "status", SUCCESS);
	}

	private Map<String, Object> addCanvas(P p) {
		User u = d.active(p.id("UserAccountId"));
		if (u == null)
			return fail("msg", "Unknown user");
		Canvas k = new Canvas();
		k.id = d.next();
		k.owner = u.id;
		k.type = "2".equals(p.t("ContentTypeId")) ? "2" : "3";
		k.title = p.t("CanvasTitle");
		k.permission = orKeep(p.t("Permission"), "rw");
		k.create = p.t("CreateDate");
		k.update = orKeep(p.t("UpdateDate"), k.create);
		d.canvases.put(k.id, k);
		return ok("CanvasId", str(k.id));
	}

	private Map<String, Object> updateCanvas(P p) {
		Canvas k = d.canvases.get(p.id("CanvasId"));
		long u = p.id("UserAccountId");
		if (!d.live(k) || (d.users.containsKey(u) && !d.editCanvas(u, k)))
			return fail();
		k.title = p.t("CanvasTitle");
		k.permission = orKeep(p.t("Permission"), k.permission);
		k.create = orKeep(p.t("CreateDate"), k.create);
		k.update = orKeep(p.t("UpdateDate"), k.update);
		return ok();
	}

	private Map<String, Object> canvasPermission(P p) {
		Canvas k = d.canvases.get(p.id("CanvasId"));
		return d.live(k) ? ok("permission", bool(d.editCanvas(p.id("UserAccountId"), k))) : fail("permission", "false");
	}

	private Map<String, Object> canvasContentPermission(P p) {
		long u = p.id("UserAccountId");
		Content f = d.canvasContents.get(p.id("CanvasContentId"));
		Canvas k = d.canvases.get(f != null ? f.parent : p.id("CanvasId"));
		if (!d.live(k))
			return fail("permission", "false");
		return ok("permission", bool((f != null && f.owner == u) || d.editCanvas(u, k)));
	}

	private Map<String, Object> moveCanvasContents(P p) {
		Canvas from = d.canvases.get(p.id("oldCanvasId")), to = d.canvases.get(p.id("newCanvasId"));
		if (!d.live(from) || !d.live(to) || from.owner != to.owner)
			return fail();
		for (long id : p.ids("canvasContentIds")) {
			Content f = d.canvasContents.get(id);
			if (f != null && f.parent == from.id)
				f.parent = to.id;
		}
		return ok();
	}

	// ================================================================ notifications

	private Map<String, Object> notifications(P p) {
		long u = p.id("UserAccountId");
		if (!d.users.containsKey(u))
			return fail("Notifications", new ArrayList<>());
		List<Object> list = new ArrayList<>();
		List<Notice> all = new ArrayList<>(d.notices.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			Notice n = all.get(i);
			if (n.to != u || n.deleted)
				continue;
			User actor = d.users.get(n.actor);
			list.add(obj("ActivityLogId", str(n.id), "ActivityLogType", n.type, "ActivityLogMessage", n.message,
					"Id", str(n.item), "Flag", n.flag, "IsActive", bool(n.active), "IsDeleted", bool(n.deleted),
					"IsRead", bool(n.read), "CreateDate", n.date, "UserAccountId", str(n.actor),
					"OwnerProfileImage", actor == null ? "" : d.url(actor.photo), "CoverImage", ""));
		}
		return ok("Notifications", list);
	}

	/** Accept or decline the share request of notification ActivityLogId. */
	private Map<String, Object> answer(P p, boolean accept) {
		Notice n = d.notices.get(p.id("ActivityLogId"));
		long u = p.id("UserAccountId");
		if (n == null || !"5".equals(n.type) || (u > 0 && u != n.to && u != n.actor))
			return fail("msg", "No such share request");
		Share s = null;
		for (Share x : d.shares.values())
			if (x.log == n.id)
				s = x;
		if (n.deleted || s == null)
			return !accept && n.deleted && s == null && !n.active ? ok() : fail("msg", "This share was withdrawn");
		User me = d.users.get(n.to);
		Item about = d.notified(s.kind, d.find(s.kind, s.item));
		String name = Data.nameOf(about);
		if (accept) {
			if (s.accepted)
				return ok();
			s.accepted = true;
			n.active = true;
			n.read = true;
			d.notify(s.from, n.to, "7", about, Data.displayName(me) + " accepted '" + name + "'");
		} else {
			d.shares.values().remove(s);
			n.deleted = true;
			n.read = true;
			d.notify(s.from, n.to, "8", about, Data.displayName(me) + " declined '" + name + "'");
		}
		return ok();
	}

	private Map<String, Object> markRead(P p) {
		long u = p.id("UserAccountId");
		for (Notice n : d.notices.values())
			if (n.to == u)
				n.read = true;
		return d.users.containsKey(u) ? ok() : fail();
	}

	// ================================================================ friends and sharing

	private Map<String, Object> friends(P p) {
		long u = p.id("UserAccountId");
		List<Object> list = new ArrayList<>();
		if (!d.users.containsKey(u))
			return fail("Users", list);
		for (long id : d.friendsOf(u)) {
			User f = d.users.get(id);
			list.add(obj("Id", str(id), "Name", Data.displayName(f), "LastName", f.last, "Email", f.email,
					"ProfileImage", d.url(f.photo), "CoverImage", "", "IsGroup", false));
		}
		for (Group g : d.groups.values())
			if (g.admin == u || g.members.contains(u))
				list.add(obj("Id", str(g.id), "Name", g.name, "LastName", "", "Email", "", "ProfileImage", "",
						"CoverImage", d.url(g.image), "IsGroup", true));
		return ok("Users", list);
	}

	/** Users with a direct share of the item (and its edit flag) and the groups it was shared with. */
	private Map<String, Object> sharedWith(String kind, long item) {
		List<Object> users = new ArrayList<>(), groups = new ArrayList<>();
		for (Share s : d.shares.values())
			if (s.kind.equals(kind) && s.item == item && s.group == 0)
				users.add(obj("Id", str(s.to), "permission", bool(s.edit), "IsAccepted", bool(s.accepted)));
		for (long g : d.groupsSharedWith(kind, item))
			groups.add(obj("Id", str(g)));
		return obj("status", SUCCESS, "Users", users, "Group", groups);
	}

	private Map<String, Object> shareToFriends(String kind, long item, P p) {
		List<Long> to = p.ids("strUserAccountIds");
		boolean all = !to.isEmpty();
		for (long id : to)
			all &= d.addShare(kind, item, id, 0);
		return result(all);
	}

	private Map<String, Object> setPermission(String kind, long item, P p) {
		Share s = d.share(kind, item, p.id("UserAccountId"));
		if (s == null)
			return fail();
		s.edit = p.yes("Permission");
		return ok();
	}

	private Map<String, Object> shareToGroups(String kind, long itemId, P p) {
		Item item = d.find(kind, itemId);
		if (!d.live(item))
			return fail();
		long sharer = p.id("UserId");
		boolean any = false;
		for (long gid : p.ids("strGroupIds")) {
			Group g = d.groups.get(gid);
			if (g == null)
				continue;
			any = true;
			d.addGroupShare(kind, itemId, gid);
			Set<Long> people = new LinkedHashSet<>(g.members);
			people.add(g.admin);
			for (long member : people)
				if (member != sharer && member != item.owner)
					d.addShare(kind, itemId, member, gid);
		}
		return result(any);
	}

	private static boolean isEmail(String s) {
		return s.matches("[^@\\s,]+@[^@\\s,]+");
	}

	private Map<String, Object> inviteOne(P p) {
		User me = d.active(p.id("UserAccountId"));
		String email = p.t("EmailId");
		if (me == null || !isEmail(email) || email.equalsIgnoreCase(me.email))
			return fail();
		User friend = d.findOrInvite(email, me);
		if (friend.deactivated)
			return fail();
		d.befriend(me.id, friend.id);
		String[][] kinds = { { "NoteContentId", NCONTENT }, { "CanvasContentId", CCONTENT }, { "MyBookId", BOOK },
				{ "NoteId", NOTE }, { "CanvasId", CANVAS } };
		for (String[] k : kinds)
			if (p.id(k[0]) > 0)
				return result(d.addShare(k[1], p.id(k[0]), friend.id, 0));
		return ok("UserAccountId", str(friend.id));
	}

	private Map<String, Object> inviteMany(P p) {
		User me = d.active(p.id("userAccountId"));
		if (me == null)
			return fail("userAccountIds", new ArrayList<>());
		List<String> ids = new ArrayList<>();
		for (String part : p.s("emailAddresses").split(",")) {
			String email = part.trim();
			if (!isEmail(email) || email.equalsIgnoreCase(me.email))
				continue;
			User friend = d.findOrInvite(email, me);
			if (friend.deactivated)
				continue;
			d.befriend(me.id, friend.id);
			if (!ids.contains(str(friend.id)))
				ids.add(str(friend.id));
		}
		return ok("userAccountIds", ids);
	}

	// ================================================================ groups

	private Map<String, Object> groupJson(Group g) {
		List<String> members = new ArrayList<>();
		for (long m : g.members)
			members.add(str(m));
		return obj("GroupId", str(g.id), "GroupName", g.name, "GroupDesc", g.desc, "GroupImage", d.url(g.image),
				"GroupAdminId", str(g.admin), "CreateDate", g.create, "UpdateDate", g.update, "GroupMemberIds", members);
	}

	private Map<String, Object> groupList(P p) {
		long u = p.id("UserId") > 0 ? p.id("UserId") : p.id("UserAccountId");
		if (!d.users.containsKey(u))
			return fail();
		List<Object> own = new ArrayList<>(), other = new ArrayList<>();
		for (Group g : d.groups.values())
			if (g.admin == u)
				own.add(groupJson(g));
			else if (g.members.contains(u))
				other.add(groupJson(g));
		return ok("OwnGroups", own, "OtherGroups", other);
	}

	private Map<String, Object> groupInfo(P p) {
		Group g = d.groups.get(p.id("GroupId"));
		if (g == null)
			return fail();
		Map<String, Object> m = ok();
		m.putAll(groupJson(g));
		return m;
	}

	private Map<String, Object> saveGroup(P p, boolean create) {
		User admin = d.active(p.id("GroupAdminId"));
		Group g = create ? new Group() : d.groups.get(p.id("GroupId"));
		if (admin == null || g == null || (!create && g.admin != admin.id) || p.t("GroupName").isEmpty())
			return fail();
		if (create) {
			g.id = d.next();
			g.admin = admin.id;
			g.create = now();
			d.groups.put(g.id, g);
		}
		g.name = p.t("GroupName");
		g.desc = p.t("GroupDesc");
		g.update = now();
		g.members.clear();
		for (long id : p.ids("strMemberIds"))
			if (id != admin.id && d.users.containsKey(id)) {
				g.members.add(id);
				d.befriend(admin.id, id);
			}
		return ok("GroupId", str(g.id));
	}

	private Map<String, Object> groupImage(P p) {
		Group g = d.groups.get(p.id("GroupId"));
		if (g == null)
			return fail();
		FileRef image = d.store(p.s("BufferImage"), p.t("ImageName"), p.t("ImageExtention"), p.t("origFileSize"), "jpg");
		if (image == null)
			return fail();
		d.drop(g.image);
		g.image = image;
		g.update = now();
		return ok();
	}

	private Map<String, Object> deleteGroup(P p) {
		Group g = d.groups.remove(p.id("GroupId"));
		if (g == null)
			return fail();
		d.drop(g.image);
		d.groupShares.removeIf(k -> k.endsWith(":" + g.id));
		return ok();
	}

	private Map<String, Object> leaveGroup(P p) {
		Group g = d.groups.get(p.id("GroupId"));
		if (g == null)
			return fail();
		g.members.remove(p.id("UserAccountId"));
		return ok();
	}

	// ================================================================ archives

	private Map<String, Object> archives(P p) {
		long u = p.id("UserAccountId");
		if (!d.users.containsKey(u))
			return fail("Archives", new ArrayList<>());
		List<Item> items = new ArrayList<>();
		for (Book b : d.books.values())
			if (b.archived && b.owner == u)
				items.add(b);
		for (Note n : d.notes.values())
			if (n.archived && (n.owner == u || d.books.get(n.book).owner == u))
				items.add(n);
		for (Canvas k : d.canvases.values())
			if (k.archived && k.owner == u)
				items.add(k);
		List<Object> list = new ArrayList<>();
		for (Item i : items)
			list.add(obj("Id", str(i.id), "Flag", Data.flagOf(i), "ContentTypeId", i instanceof Canvas ? ((Canvas) i).type : "",
					"Title", Data.nameOf(i).replace('\u2019', '\''), "UserAccountId", str(i.owner),
					"CreatedDate", i.create.isEmpty() ? i.archivedAt : i.create, "UpdatedDate", i.archivedAt));
		return ok("Archives", list);
	}

	/** The archived item named by Id and Flag (L or B lyfelet, N note, C canvas, V vid station). */
	private Item archived(P p) {
		long id = p.id("Id");
		Item i;
		switch (p.t("Flag").toUpperCase(Locale.ROOT)) {
			case "L": case "B": i = d.books.get(id); break;
			case "N": i = d.notes.get(id); break;
			case "C": case "V": i = d.canvases.get(id); break;
			default: i = null;
		}
		return i != null && i.archived ? i : null;
	}

	private Map<String, Object> purge(P p) {
		Item i = archived(p);
		if (i == null)
			return fail();
		if (i instanceof Book)
			d.purgeBook((Book) i);
		else if (i instanceof Note)
			d.purgeNote((Note) i);
		else
			d.purgeCanvas((Canvas) i);
		return ok();
	}

	private Map<String, Object> restore(P p) {
		Item i = archived(p);
		if (i == null)
			return fail();
		String time = now();
		if (i instanceof Note) {
			Book b = d.books.get(((Note) i).book);
			if (b.archived) {
				b.archived = false;
				b.update = time;
			}
		}
		i.archived = false;
		i.archivedAt = "";
		i.update = time;
		return ok();
	}
}
