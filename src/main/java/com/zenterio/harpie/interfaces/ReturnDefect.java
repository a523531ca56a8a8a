package com.zenterio.harpie.interfaces;

import com.zenterio.harpie.newModel.MajorModel;

/**
 * Hands back the defect chosen at a position of the defect dialog, and whether it is a major one.
 */
public interface ReturnDefect {
    void changeDefect(int position, MajorModel majorModel, boolean isMajor);
}
