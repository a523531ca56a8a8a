package com.zenterio.harpie.newModel;

import java.io.Serializable;

/**
 * One corner of a shape's outline. Nothing reads its parts, so it only travels inside a Shape.
 */
public class Point implements Serializable {
}
