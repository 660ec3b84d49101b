/*
 * Parses a four-comment page with plain Gson into CommentListBean. It checks that the list and
 * next fields map and that the liked flag is read from a string "true", a number 1, a string "0"
 * and an upper-case "FALSE".
 */
package com.mx.welvilor.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** Server answers parsed into the beans the way HttpClient does it (a plain Gson). */
public class BeanParsingTest {

    @Test
    public void commentPageReadsItsListAndLenientLikedFlags() {
        // The JSON key "list" fills page.comments, so the bean maps that key onto a field with a
        // different name; c2 to c4 carry no content or publisher, so missing fields must not break
        // parsing.
        String body = "{\"list\":["
                + "{\"id\":\"c1\",\"content\":\"hi\",\"liked\":\"true\",\"likedCount\":3,\"publisher\":{\"id\":\"u1\",\"name\":\"Ann\"}},"
                + "{\"id\":\"c2\",\"liked\":1},"
                + "{\"id\":\"c3\",\"liked\":\"0\"},"
                + "{\"id\":\"c4\",\"liked\":\"FALSE\"}],"
                + "\"next\":\"4\"}";

        CommentListBean page = new Gson().fromJson(body, CommentListBean.class);

        assertEquals("4", page.next);
        assertEquals(4, page.comments.size());
        assertEquals("Ann", page.comments.get(0).publisher.name);
        assertEquals(3, page.comments.get(0).likedCount);
        // "true" and 1 read as true, while "0" and "FALSE" read as false.
        assertTrue(page.comments.get(0).liked);
        assertTrue(page.comments.get(1).liked);
        assertFalse(page.comments.get(2).liked);
        assertFalse(page.comments.get(3).liked);
    }
}
