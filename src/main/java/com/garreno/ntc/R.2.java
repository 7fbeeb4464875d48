package com.garreno.ntc;

public final class R {
}
