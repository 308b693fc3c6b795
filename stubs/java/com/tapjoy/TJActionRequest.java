// Stand-in for a Tapjoy action request (com.tapjoy.TJActionRequest); this stand-in never makes one.
package com.tapjoy;

public interface TJActionRequest {
}
