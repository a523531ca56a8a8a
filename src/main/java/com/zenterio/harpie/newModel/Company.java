package com.zenterio.harpie.newModel;

/**
 * The company part of the carrier answer. It is only stored back as JSON; nothing reads it.
 */
public class Company {
}
