package com.hy.changxianandroidsdk.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    static class Reply {
        int code;
    }

    private static <T> Response<T> parse(Class<T> clazz, String body) {
        GsonRequest<T> request = new GsonRequest<>("http://log.stats.example/x", null, clazz, r -> { }, e -> { });
        Map<String, String> headers = Collections.singletonMap("Content-Type", "application/json; charset=utf-8");
        return request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8), headers));
    }

    @Test
    public void repliesAreReadIntoTheClassOrFailAsParseErrors() {
        assertEquals(7, parse(Reply.class, "{\"code\":7}").result.code);
        Response<Void> none = parse(Void.class, "{\"code\":7}");
        assertTrue(none.isSuccess());
        assertNull(none.result);
        assertNull(parse(Reply.class, "").result);
        assertTrue(parse(Reply.class, "{\"code\":").error instanceof ParseError);
    }
}
