package com.minovex.app.listener;

import com.minovex.app.entity.ExamRecord;

import java.util.List;

/**
 * Callback that hands a list of ExamRecord objects to whoever asks for it.
 */
public interface OnAttachListener {
    public List<ExamRecord> getData();
}
