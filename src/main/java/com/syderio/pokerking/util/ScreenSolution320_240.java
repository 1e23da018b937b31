package com.syderio.pokerking.util;

public class ScreenSolution320_240 extends ScreenSolution {
}
