package com.syderio.pokerking.util;

public class ScreenSolution800_480 extends ScreenSolution {
}
