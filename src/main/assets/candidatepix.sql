-- The picture database of one centre (Pictures/<centre id>.db): the candidates' passport photos.
CREATE TABLE CandidatePix (id INTEGER PRIMARY KEY, Pix BLOB);
