package com.syderio.pokerking.util;

public class ScreenSolution480_320 extends ScreenSolution {
}
