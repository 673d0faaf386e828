package com.quarotia.Taskaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class UserTest extends AppTest {
	private String bob, cara, dan;

	@Before
	public void accounts() throws Exception {
		account("Ann", "Lee", "ann@x.org");
		bob = account("Bob", "Ray", "bob@x.org");
		cara = account("Cara", "Diaz", "cara@x.org");
		// Dan's account carries a hyphen and an apostrophe in its names, and these must come back
		// unchanged.
		dan = account("Mary-Ann", "O'Neil", "dan@x.org");
		new datetimefunction(app()).createTablesIfNotExists();
		login("ann@x.org", "pw");
	}

	private String blocked() throws Exception {
		return post("doAction", "GETUSERLIST", "username", "ann@x.org", "password", "pw", "usertype", "BU").replaceAll("<[^>]*name>[^<]*</[^>]*>|<email>[^<]*</email>", "");
	}

	private static void add(Activity users, String email) {
		type(users, R.id.txtUname, email);
		click(users, R.id.btnAdd);
	}

	@Test
	public void manageUsersHoldsTheUserListAndTheBlockedUsersTabs() {
		// Robolectric's TabHost records the tabs but starts no tab content: each tab's screen
		// runs on its own in the tests below.
		Activity[] openers = { start(shareTask.class), start(synchronize.class) };
		int[] buttons = { R.id.btnAddUser, R.id.btnUnblockuser };
		for (int i = 0; i < 2; i++) {
			// shareTask opens manageuser from btnAddUser, and synchronize opens it from
			// btnUnblockuser.
			click(openers[i], buttons[i]);
			assertEquals(manageuser.class.getName(), next(openers[i]).getComponent().getClassName());
		}
		manageuser m = start(manageuser.class);
		TabHost tabs = (TabHost) m.findViewById(android.R.id.tabhost);
		Class<?>[] screens = { userList.class, bloceduserlist.class };
		for (int i = 0; i < 2; i++) {
			// Tab 0 must hold userList and tab 1 bloceduserlist, read from each tab spec's Intent.
			tabs.setCurrentTab(i);
			assertEquals(screens[i].getName(), shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		}
	}

	@Test
	public void addRemoveBlockAndUnblockFromTheUserList() throws Exception {
		userList users = start(userList.class);
		add(users, "bobx.org");
		assertEquals("Please enter valid username", toast());
		add(users, "zed@x.org");
		assertEquals("User not found", toast());
		add(users, "bob@x.org");
		assertEquals("User added : Bob Ray", toast());
		add(users, "BOB@x.org");
		assertEquals("User is already in your list", toast());
		add(users, "cara@x.org");
		add(users, "dan@x.org");
		assertEquals("User added : Mary-Ann O'Neil", toast());
		assertEquals("[Bob Ray, Email : bob@x.org, Cara Diaz, Email : cara@x.org, Mary-Ann O'Neil, Email : dan@x.org]", texts(users.findViewById(R.id.tbluser)).toString());

		contextMenu(users.findViewById(Integer.parseInt(dan)), "Remove From List");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("User removed successfully", toast());
		// Clicking two rows selects them for btnBlock, which also drops them from the local
		// userlist table.
		click(users, Integer.parseInt(bob));
		click(users, Integer.parseInt(cara));
		click(users, R.id.btnBlock);
		assertEquals("User blocked successfully", toast());
		assertTrue(rows("SELECT uid FROM userlist").isEmpty());
		assertEquals("<response status=\"1\"><blockuser userid=\"" + bob + "\"></blockuser><blockuser userid=\"" + cara + "\"></blockuser></response>", blocked());

		add(users, "bob@x.org");
		assertEquals("You have blocked this user\nDo you want to unblock this user?", shadowOf(dialog()).getMessage());
		// Yes only starts the unblock request, which runs off the main thread
		List<Runnable> background = new ArrayList<Runnable>();
		// Queuing the task shows that the server still lists Bob as blocked until it runs. The
		// executor is set to run inline again first, so anything the held task starts runs at
		// once.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(blocked().contains(bob));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		background.get(0).run();
		idle();
		// This toast has no space after the colon, unlike a plain add.
		assertEquals("User added :Bob Ray", toast());
		assertEquals("[Bob Ray, Email : bob@x.org]", texts(users.findViewById(R.id.tbluser)).toString());
		assertEquals("<response status=\"1\"><blockuser userid=\"" + cara + "\"></blockuser></response>", blocked());
		add(users, "cara@x.org");
		// No on the unblock question leaves Cara blocked and off the list.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("User not added in your list", toast());
		// With the server stopped, the request fails.
		server.stop();
		add(users, "zed@x.org");
		assertEquals("Request unsuccessfull", toast());
	}

	@Test
	public void blockedUsersAreUnblockedOrBlockedForGood() throws Exception {
		// Block ids go to the server joined by semicolons.
		post("doAction", "BLOCKUSER", "username", "ann@x.org", "password", "pw", "blockuser", bob + ";" + cara + ";" + dan);
		bloceduserlist list = start(bloceduserlist.class);
		assertEquals("[Bob Ray, Email : bob@x.org, Cara Diaz, Email : cara@x.org, Mary-Ann O'Neil, Email : dan@x.org]", texts(list.findViewById(R.id.tblBlockeduser)).toString());

		click(list, Integer.parseInt(bob));
		click(list, Integer.parseInt(cara));
		click(list, R.id.btnUnblockUser);
		assertEquals("Users unblocked successfully", toast());
		// Unblocked users are copied into the local table, with their emails stored with a
		// backslash before @.
		assertEquals("[" + bob + "|Bob|bob\\@x.org, " + cara + "|Cara|cara\\@x.org]", rows("SELECT uid, firstname, emailid FROM userlist").toString());
		assertEquals("[Mary-Ann O'Neil, Email : dan@x.org]", texts(list.findViewById(R.id.tblBlockeduser)).toString());

		click(list, Integer.parseInt(dan));
		// A permanent block asks to confirm, then sets the permanent flag and drops Dan from the
		// server's list.
		click(list, R.id.btnPermanentBlock);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Users permanently blocked", toast());
		assertEquals("[]", texts(list.findViewById(R.id.tblBlockeduser)).toString());
		assertTrue(post("doAction", "GETUSER", "username", "ann@x.org", "password", "pw", "email", "dan@x.org").contains("<flagPermanentBlock>Y</flagPermanentBlock>"));
		assertEquals("<response status=\"1\"></response>", blocked());
	}
}
