// Stand-in for the MoPub SDK's network response: the type of VolleyError.networkResponse.
package com.mopub.volley;

public class NetworkResponse {
}
