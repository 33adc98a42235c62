package co.lorrefen.study.trend1.sqlite;

import co.lorrefen.study.trend1.menu.VideoModel;

/**
 * One row of the PDF downloads table; its fields are those of a video row.
 */
public class PDFModel extends VideoModel {
}
