package com.alvebex.dope.utils;

public interface PictureListener {

	void bitmap(PictureBean picture);
}
