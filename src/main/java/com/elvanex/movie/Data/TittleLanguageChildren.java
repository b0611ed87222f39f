package com.elvanex.movie.Data;

/** One subtitle of a language: its rating, name, link (subTittleId), the film's alias and its file id. */
public class TittleLanguageChildren {
    public String languagerating, languagetype, subTittleId, alias, idSubFile;

    public TittleLanguageChildren(String languagerating, String languagetype, String subTittleId,
                                  String alias, String idSubFile) {
        this.languagerating = languagerating;
        this.languagetype = languagetype;
        this.subTittleId = subTittleId;
        this.alias = alias;
        this.idSubFile = idSubFile;
    }
}
