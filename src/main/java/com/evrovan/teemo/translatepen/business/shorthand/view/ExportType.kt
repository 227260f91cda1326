/*
 * Lists export formats; the export dialog offers only TXT, WORD and SRT.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

enum class ExportType {
    TXT, WORD, SRT, PDF, PIC
}
