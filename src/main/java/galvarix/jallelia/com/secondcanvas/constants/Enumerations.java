/*
 * Groups four enums that each pair a constant with an integer code, read through Value().
 * fromValue maps a code back by scanning values() in declaration order, returning null when no
 * constant carries it.
 */
package galvarix.jallelia.com.secondcanvas.constants;

public class Enumerations {


    /**
     * Codes are not contiguous (3, 5, 6, 7), so fromValue(4) returns null while fromValue(5)
     * returns Vimeo.
     */
    public enum TipoVideo{
        YouTube(3), Vimeo(5), DailyMotion(6),  Offline(7);

        private int tipo;


        TipoVideo(int tipo){
            this.tipo = tipo;
        }

        public int Value() { return this.tipo;}

        /**
         * An instance method, so any TipoVideo constant is needed to call it; the receiver itself
         * plays no part in the lookup.
         */
        public TipoVideo fromValue(int tipo){

            for(TipoVideo tp : TipoVideo.values() ){
                if( tipo == tp.Value() ) {
                    return tp;
                }
            }

            return null;
        }
    }

    public enum TravellingVerticalAlign{
        TOP(0),CENTER(1),BOTTOM(2);

        private int mAlign;

        TravellingVerticalAlign(int align){
            this.mAlign = align;
        }

        public int Value(){return this.mAlign;}

        /**
         * Codes 0 to 2 map to TOP, CENTER and BOTTOM; any other value yields null.
         */
        public TravellingVerticalAlign fromValue(int align){
            for(TravellingVerticalAlign a : values()){
                if(align == a.Value()){
                    return a;
                }
            }

            return null;
        }
    }

    public enum TravellingHorizontalAlign{
        LEFT(0),CENTER(1),RIGHT(2);

        private int mAlign;

        TravellingHorizontalAlign(int align){
            this.mAlign = align;
        }

        public int Value(){return this.mAlign;}

        public TravellingHorizontalAlign fromValue(int align){
            for(TravellingHorizontalAlign a : values()){
                if(align == a.Value()){
                    return a;
                }
            }

            return null;
        }
    }

    public enum TypeMultiStorytelling{
        Travels(1),AudioGuia(2), AudioTour(3);

        private int mID;

        TypeMultiStorytelling(int id){
            this.mID = id;
        }

        public int Value(){return this.mID;}

        /**
         * Unlike the other lookups this one is static, so TypeMultiStorytelling.fromValue(2)
         * returns AudioGuia without an instance.
         */
        public static TypeMultiStorytelling fromValue(int id){
            for(TypeMultiStorytelling mt : values()){
                if(id == mt.Value()){
                    return mt;
                }
            }

            return null;
        }

    }
}
