/*
 * Feeds InvokeResult.Parse a paged reply holding two users and a failed reply with null data. The
 * paging fields and items must be copied from the reply's data object, and the failure must leave
 * an empty item list with the message as errMsg.
 */
package com.alex.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The paged reply that every list screen reads: items made through Generic, paging kept, failures empty. */
@RunWith(RobolectricTestRunner.class)
public class InvokeResultTest {

	@Test
	public void pagedReplyBecomesItemsAndFailureLeavesNone() {
		String page = "{\"code\":0,\"message\":\"\",\"data\":{\"maxResults\":10,\"pageNo\":1,\"pageCount\":2,\"next\":2,"
				+ "\"prev\":1,\"size\":2,\"totalCount\":12,\"results\":[{\"id\":7,\"nickname\":\"a\"},{\"id\":8,\"nickname\":\"b\"}]}}";
		InvokeResult<UserItem> ok = new InvokeResult<UserItem>();
		// The item class is given by name, and each entry of results is built as a UserItem.
		ok.Parse(page, UserItem.class.getName());
		assertEquals(0, ok.code);
		assertEquals(2, ok.items.size());
		assertEquals("b", ok.items.get(1).nickname);
		// next and pageCount come from the data object, both 2 here.
		assertEquals(2, ok.next);
		assertEquals(2, ok.pageCount);

		InvokeResult<UserItem> failed = new InvokeResult<UserItem>();
		failed.Parse("{\"code\":1,\"message\":\"no\",\"data\":null}", UserItem.class.getName());
		assertEquals(1, failed.code);
		assertEquals("no", failed.errMsg);
		assertTrue(failed.items.isEmpty());
	}
}
