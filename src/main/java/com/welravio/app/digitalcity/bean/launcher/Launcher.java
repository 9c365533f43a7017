package com.welravio.app.digitalcity.bean.launcher;

// Launcher reply; the code reads no member of it.
public class Launcher {
}
