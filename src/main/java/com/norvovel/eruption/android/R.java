package com.norvovel.eruption.android;

public final class R {
}
