package com.NorteRel.cropimage;

/**
 * One image of an IImageList. The list hands images out and takes them back by identity only,
 * so nothing more is asked of an image here.
 */
public interface IImage {
}
